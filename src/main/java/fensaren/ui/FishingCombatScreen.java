/*
 * Runs the client side of a click-target fishing minigame whose state comes entirely from network
 * payloads. The static entry points open, snapshot, finish and cancel each check that the incoming
 * session id matches the open screen, then feed the payload into apply or the outcome fields. Each
 * frame, extractRenderState eases the displayed HP, gauge and panel position toward the latest
 * authoritative values. A left click on a target circle sends an input payload with a rising
 * sequence number, and HP and gauge change only when later payloads arrive. Once an end payload is
 * recorded, snapshots and clicks are ignored, and tick closes the screen after the outcome
 * duration.
 */
package fensaren.ui;

import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import fensaren.Reelbound;
import fensaren.fishing.CatchRarity;
import fensaren.fishing.FishingTrace;
import fensaren.networking.CombatEndPayload;
import fensaren.networking.CombatInputPayload;
import fensaren.networking.CombatSnapshotPayload;
import fensaren.networking.CombatStartPayload;

public final class FishingCombatScreen extends Screen {
  /**
   * 720 ms is both how long the outcome text stays up and the delay before tick closes the screen.
   */
  private static final long OUTCOME_DURATION_NANOS = 720_000_000L;
  private final UUID sessionId;
  private UUID targetId;
  private UUID secondaryTargetId;
  private CatchRarity rarity;
  private int maxHp;
  /**
   * Authoritative values come from the last accepted payload and are clamped there. The displayed
   * floats below chase them during rendering.
   */
  private int authoritativeHp;
  private int authoritativeGauge;

  private int secondaryMaxHp;
  private int authoritativeSecondaryHp;
  private int targetXPercent;
  private int targetYPercent;
  private int secondaryTargetXPercent;
  private int secondaryTargetYPercent;

  private float displayedHp;
  private float displayedSecondaryHp;
  private float displayedGauge;
  /**
   * Goes from 0 toward 1 by per-frame easing. layout() turns the remaining gap into a downward
   * offset of up to 12 px, which slides the panel up into place.
   */
  private float panelReveal;
  private long targetDeadlineTick;
  private long serverGameTick;
  /**
   * Starts at the minimum so no server tick can compare as older before the first apply sets it.
   */
  private long lastAuthoritativeServerTick = Long.MIN_VALUE;
  private long lastFrameNanos;
  /**
   * The System.nanoTime reading taken when serverGameTick was last received, used to extrapolate
   * the current server tick.
   */
  private long lastServerTickSampleNanos;
  private long targetPopStartedNanos;
  private long targetStartTick;
  /**
   * Starts at 1, and every recomputation keeps it at least 1, so targetRemainingFraction never
   * divides by zero.
   */
  private int targetFullDurationTicks = 1;
  private long pressedUntilNanos;
  private UUID pressedTargetId;
  /**
   * The fading fields keep the previous target's id and position so it can be drawn fading out
   * after a snapshot replaces it.
   */
  private UUID fadingTargetId;
  private int fadingTargetXPercent;
  private int fadingTargetYPercent;
  private long fadingTargetStartedNanos;
  private long targetHitFeedbackStartedNanos;
  private UUID targetHitFeedbackId;
  /**
   * Starts at -1 so the first click sends sequence 0.
   */
  private int serverInputSequence = -1;
  private String feedbackKey = "screen.reelbound-glf253ba.feedback_ready";
  private long feedbackUntilNanos;
  /**
   * Zero means no outcome has been received yet. Snapshot, finish, tick and mouseClicked all
   * branch on this value.
   */
  private long outcomeStartedNanos;
  private boolean outcomeSuccess;
  private int outcomeGauge;

  /**
   * Only reachable through open. apply fills the session state before the timing baselines are
   * set, and the initial feedback key stays visible for 900 ms.
   */
  private FishingCombatScreen(CombatStartPayload payload) {
    super(Component.translatable("screen.reelbound-glf253ba.combat_title"));
    this.sessionId = payload.sessionId();
    this.apply(payload);
    long now = System.nanoTime();
    this.lastFrameNanos = now;
    this.targetPopStartedNanos = now;
    this.feedbackUntilNanos = now + 900_000_000L;
  }

  public static void open(CombatStartPayload payload) {
    Minecraft minecraft = Minecraft.getInstance();
    // The session guard is consulted before anything else, so a start payload it rejects never
    // touches the current screen.
    if (!FishingUiSessionGuard.advance(payload.sessionId(), FishingUiSessionGuard.Phase.COMBAT)) {
      Reelbound.LOGGER.debug("Ignoring stale Reelbound combat packet for session {}", payload.sessionId());
      return;
    }
    // A repeated start payload for the session already on screen is dropped instead of rebuilding
    // the screen and resetting its animation state.
    if (minecraft.screen instanceof FishingCombatScreen current
        && current.sessionId.equals(payload.sessionId())) {
      return;
    }
    ReelboundUiLifecycle.show(new FishingCombatScreen(payload), "MINIGAME", payload.sessionId(), "authoritative_minigame_transition");
    FishingTrace.client("COMBAT_OPENED_CLIENT id={}", payload.sessionId());
  }

  /**
   * Snapshots are applied only to a matching open screen that has not yet started its outcome, so
   * the values shown with the outcome stay frozen.
   */
  public static void snapshot(CombatSnapshotPayload payload) {
    Minecraft minecraft = Minecraft.getInstance();
    if (minecraft.screen instanceof FishingCombatScreen current
        && current.sessionId.equals(payload.sessionId())
        && current.outcomeStartedNanos == 0L) {
      current.apply(payload);
    }
  }

  public static void finish(CombatEndPayload payload) {
    Minecraft minecraft = Minecraft.getInstance();
    if (minecraft.screen instanceof FishingCombatScreen current
        && current.sessionId.equals(payload.sessionId())) {
      // Only the first end payload counts, and later ones for the same session return here without
      // replaying sound or restarting the timer.
      if (current.outcomeStartedNanos != 0L) {
        return;
      }
      FishingTrace.client("RESOLUTION id={} success={} rewardDelivered={}", payload.sessionId(), payload.success(), payload.rewardDelivered());
      if (!payload.success()) {
        ReelboundFishingUiSounds.minigameFailure();
      }
      current.outcomeSuccess = payload.success();
      // The gauge is clamped to 0..100 before display, so for example a payload value of 130 shows
      // as 100.
      current.outcomeGauge = Math.max(0, Math.min(100, payload.gaugePercent()));
      current.outcomeStartedNanos = System.nanoTime();
      current.feedbackKey = payload.success()
          ? "screen.reelbound-glf253ba.feedback_success"
          : "screen.reelbound-glf253ba.feedback_failure";
      current.feedbackUntilNanos = current.outcomeStartedNanos + OUTCOME_DURATION_NANOS;
    }
  }

  /**
   * The guard is cleared for this session whatever screen is showing, and the screen is closed
   * only if it is this session's combat screen.
   */
  public static void cancel(UUID sessionId, String reason) {
    Minecraft minecraft = Minecraft.getInstance();
    FishingUiSessionGuard.clear(sessionId);
    if (minecraft.screen instanceof FishingCombatScreen current
        && current.sessionId.equals(sessionId)) {
      ReelboundUiLifecycle.close(current, "MINIGAME", sessionId, reason);
    }
  }

  @Override
  public boolean isPauseScreen() {
    return false;
  }

  @Override
  public boolean shouldCloseOnEsc() {
    return false;
  }

  @Override
  public void removed() {
    super.removed();
    ReelboundUiLifecycle.removed("MINIGAME", sessionId);
  }

  /**
   * Closing is polled once per client tick, so the screen closes on the first tick at or after 720
   * ms past the outcome start.
   */
  @Override
  public void tick() {
    if (outcomeStartedNanos != 0L && System.nanoTime() - outcomeStartedNanos >= OUTCOME_DURATION_NANOS) {
      FishingUiSessionGuard.clear(sessionId);
      ReelboundUiLifecycle.close(this, "MINIGAME", sessionId, "combat_outcome_presented");
    }
  }

  /**
   * Resets all state from a start payload. The target timer counts from the current server tick,
   * for example tick 1000 with deadline 1060 gives a 60-tick full duration.
   */
  private void apply(CombatStartPayload payload) {
    this.targetId = payload.targetId();
    this.rarity = payload.rarity();
    this.maxHp = Math.max(1, payload.maxHp());
    this.authoritativeHp = Math.max(0, Math.min(this.maxHp, payload.remainingHp()));
    this.authoritativeGauge = Math.max(0, Math.min(100, payload.gaugePercent()));
    this.displayedHp = this.authoritativeHp;
    // The displayed secondary HP is snapped to the payload value so it does not ease in from zero.
    this.displayedSecondaryHp = Math.max(0, payload.secondaryRemainingHp());
    this.displayedGauge = this.authoritativeGauge;
    this.targetDeadlineTick = payload.targetDeadlineTick();
    this.serverGameTick = payload.serverGameTick();
    this.lastServerTickSampleNanos = System.nanoTime();
    this.targetStartTick = this.serverGameTick;
    this.targetFullDurationTicks = Math.max(1, (int) (this.targetDeadlineTick - this.targetStartTick));
    // A null or all-zero id from the payload is stored as null, which the render and click code
    // read as no secondary target.
    this.secondaryTargetId = emptyId(payload.secondaryTargetId());
    this.secondaryMaxHp = Math.max(0, payload.secondaryMaxHp());
    this.authoritativeSecondaryHp = Math.max(0, Math.min(this.secondaryMaxHp, payload.secondaryRemainingHp()));
    this.targetXPercent = payload.targetXPercent();
    this.targetYPercent = payload.targetYPercent();
    this.secondaryTargetXPercent = payload.secondaryTargetXPercent();
    this.secondaryTargetYPercent = payload.secondaryTargetYPercent();
    this.lastAuthoritativeServerTick = payload.serverGameTick();
  }

  private void apply(CombatSnapshotPayload payload) {
    // Snapshots older than the last applied one are dropped, while an equal tick is still
    // accepted.
    if (payload.serverGameTick() < this.lastAuthoritativeServerTick) {
      return;
    }
    int oldGauge = this.authoritativeGauge;
    int oldHp = this.authoritativeHp;
    boolean targetChanged = !payload.targetId().equals(this.targetId);
    // On a target change, the old target becomes the fading one and the pop animation restarts.
    // displayedHp jumps straight to the new value instead of easing down from the old target's HP.
    if (targetChanged) {
      this.fadingTargetId = this.targetId;
      this.fadingTargetXPercent = this.targetXPercent;
      this.fadingTargetYPercent = this.targetYPercent;
      this.fadingTargetStartedNanos = System.nanoTime();
      this.targetId = payload.targetId();
      this.displayedHp = payload.remainingHp();
      this.targetPopStartedNanos = System.nanoTime();
      this.targetStartTick = payload.serverGameTick();
    }
    this.maxHp = Math.max(1, payload.maxHp());
    this.authoritativeHp = Math.max(0, Math.min(this.maxHp, payload.remainingHp()));
    // The hit flash plays only when the same target lost HP without reaching zero, because a kill
    // or a replacement has its own feedback.
    if (!targetChanged && this.authoritativeHp > 0 && this.authoritativeHp < oldHp) {
      this.targetHitFeedbackStartedNanos = System.nanoTime();
      this.targetHitFeedbackId = this.targetId;
    }
    this.authoritativeGauge = Math.max(0, Math.min(100, payload.gaugePercent()));
    // Feedback priority is a gauge gain of 10 or more points, then a loss of 10 or more, then a
    // cleared target. For example, a gauge going from 40 to 52 shows the gain message even if the
    // target also changed.
    if (this.authoritativeGauge >= oldGauge + 10) {
      showFeedback("screen.reelbound-glf253ba.feedback_gain");
    } else if (this.authoritativeGauge <= oldGauge - 10) {
      showFeedback("screen.reelbound-glf253ba.feedback_penalty");
    } else if (targetChanged || this.authoritativeHp == 0) {
      showFeedback("screen.reelbound-glf253ba.feedback_cleared");
    }
    this.targetDeadlineTick = payload.targetDeadlineTick();
    // The full duration is recomputed only for a new target. A deadline moved later on the same
    // target can push the remaining fraction above 1, which targetRemainingFraction clamps.
    if (targetChanged) {
      this.targetFullDurationTicks = Math.max(1, (int) (this.targetDeadlineTick - this.targetStartTick));
    }
    this.serverGameTick = payload.serverGameTick();
    this.lastServerTickSampleNanos = System.nanoTime();
    this.secondaryTargetId = emptyId(payload.secondaryTargetId());
    this.secondaryMaxHp = Math.max(0, payload.secondaryMaxHp());
    this.authoritativeSecondaryHp = Math.max(0, Math.min(this.secondaryMaxHp, payload.secondaryRemainingHp()));
    this.targetXPercent = payload.targetXPercent();
    this.targetYPercent = payload.targetYPercent();
    this.secondaryTargetXPercent = payload.secondaryTargetXPercent();
    this.secondaryTargetYPercent = payload.secondaryTargetYPercent();
    this.lastAuthoritativeServerTick = payload.serverGameTick();
  }

  /**
   * Messages shown through this method last 850 ms, and the alpha formula in rendering fades them
   * over the last 765 ms.
   */
  private void showFeedback(String key) {
    this.feedbackKey = key;
    this.feedbackUntilNanos = System.nanoTime() + 850_000_000L;
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    long now = System.nanoTime();
    // Frame time is clamped to 0..0.1 s so a stall or a clock step cannot make the eased values
    // overshoot or jump backwards.
    double dt = Math.min(0.1, Math.max(0.0, (now - lastFrameNanos) / 1_000_000_000.0));
    lastFrameNanos = now;

    // This is frame-rate-independent exponential easing. At 60 fps (dt about 0.0167 s), HP closes
    // about 21% of its gap per frame and the gauge about 15%.
    float easing = (float) (1.0 - Math.exp(-dt * 14.0));
    float gaugeEasing = (float) (1.0 - Math.exp(-dt * 10.0));
    this.panelReveal += (1.0F - panelReveal) * easing;
    this.displayedHp += (authoritativeHp - displayedHp) * easing;
    this.displayedSecondaryHp += (authoritativeSecondaryHp - displayedSecondaryHp) * easing;
    this.displayedGauge += (authoritativeGauge - displayedGauge) * gaugeEasing;

    Layout layout = layout();
    int left = layout.left();
    int top = layout.top();
    int right = layout.right();
    int bottom = layout.bottom();

    Font font = Minecraft.getInstance().font;
    int accent = rarityColor();
    int targetSize = layout.targetSize();
    // Positions are recomputed every frame from percentages, so a resize or the panel slide moves
    // the targets with the panel.
    int primaryLeft = targetLeft(left, right - left, this.targetXPercent, targetSize);
    int primaryTop = targetTop(top, this.targetYPercent, targetSize);

    ReelboundUiStyle.panel(graphics, left, top, right, bottom);

    drawCentered(graphics, font, Component.translatable("screen.reelbound-glf253ba.combat_title"), (left + right) / 2, top + 12, ReelboundUiStyle.TEXT);
    drawCentered(graphics, font, rarityComponent(), (left + right) / 2, top + 27, accent);

    int gaugeLeft = left + 20;
    int gaugeRight = right - 20;
    int gaugeTop = layout.gaugeTop();
    ReelboundUiStyle.progress(graphics, gaugeLeft, gaugeTop, gaugeRight, gaugeTop + 10, displayedGauge / 100.0F, gaugeColor(displayedGauge));
    graphics.text(font, Component.translatable("screen.reelbound-glf253ba.combat_gauge", Math.round(displayedGauge)), gaugeLeft, gaugeTop - 14, 0xFFAA8A9F);

    int targetAreaTop = layout.targetAreaTop();
    int targetAreaBottom = layout.targetAreaBottom();
    ReelboundUiStyle.rounded(graphics, left + 12, targetAreaTop - 4, right - 12, targetAreaBottom + 4, 0x6A121311);

    // Both targets share one timer ring and pop progress, because the secondary has no deadline or
    // start time of its own.
    float targetRemaining = targetRemainingFraction();
    float pop = targetPopProgress(now);
    float primaryHit = targetHitFeedbackId != null && targetHitFeedbackId.equals(targetId) ? hitProgress(now) : 0.0F;
    drawTarget(graphics, primaryLeft, primaryTop, targetSize, accent, targetRemaining, pop,
        isHovered(mouseX, mouseY, primaryLeft, primaryTop, targetSize), now < pressedUntilNanos && targetId.equals(pressedTargetId), primaryHit, 1.0F);

    if (secondaryTargetId != null) {
      int secondLeft = targetLeft(left, right - left, secondaryTargetXPercent, targetSize);
      int secondTop = targetTop(top, secondaryTargetYPercent, targetSize);
      float secondaryHit = targetHitFeedbackId != null && targetHitFeedbackId.equals(secondaryTargetId) ? hitProgress(now) : 0.0F;
      drawTarget(graphics, secondLeft, secondTop, targetSize, 0xFFB492C8, targetRemaining, pop,
          isHovered(mouseX, mouseY, secondLeft, secondTop, targetSize), now < pressedUntilNanos && secondaryTargetId.equals(pressedTargetId), secondaryHit, 1.0F);
    }

    // The old target is drawn with no timer ring, and both its scale and alpha follow the fade, so
    // it shrinks and vanishes over TARGET_REPLACE_NANOS.
    if (fadingTargetId != null && now - fadingTargetStartedNanos < ReelboundUiMotion.TARGET_REPLACE_NANOS) {
      float fade = 1.0F - ((now - fadingTargetStartedNanos) / (float) ReelboundUiMotion.TARGET_REPLACE_NANOS);
      int oldLeft = targetLeft(left, right - left, fadingTargetXPercent, targetSize);
      int oldTop = targetTop(top, fadingTargetYPercent, targetSize);
      drawTarget(graphics, oldLeft, oldTop, targetSize, accent, 0.0F, fade, false, false, 0.0F, fade);
    }

    Component targetLabel = Component.translatable("screen.reelbound-glf253ba.combat_target");
    drawCentered(graphics, font, targetLabel, (left + right) / 2, targetAreaBottom + 17, 0xFFD8E5E2);

    Component hp = Component.translatable("screen.reelbound-glf253ba.combat_hp", Math.round(displayedHp), maxHp);
    drawCentered(graphics, font, hp, (left + right) / 2, targetAreaBottom + 30, 0xFFF1F4F1);

    if (now < feedbackUntilNanos) {
      // Alpha is the remaining time divided by 3 ms, capped at 255. A message stays opaque until
      // its last 765 ms, then fades out linearly.
      int feedbackAlpha = (int) Math.min(255L, (feedbackUntilNanos - now) / 3_000_000L);
      drawCentered(graphics, font, Component.translatable(feedbackKey), (left + right) / 2, bottom - 20,
          (feedbackAlpha << 24) | (ReelboundUiStyle.feedbackColor(feedbackKey, null) & 0x00FFFFFF));
    }
    if (outcomeStartedNanos != 0L) {
      Component outcome = Component.translatable(outcomeSuccess
          ? "screen.reelbound-glf253ba.outcome_success"
          : "screen.reelbound-glf253ba.outcome_failure");
      // The outcome line is drawn in the rarity colour at full opacity, below the target label
      // rows.
      drawCentered(graphics, font, outcome, (left + right) / 2, top + 122, withAlpha(accent, 255));
      graphics.text(font, Component.translatable("screen.reelbound-glf253ba.outcome_gauge", outcomeGauge), left + 20, top + 141, 0xFFE9F0ED);
    }
  }

  @Override
  public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
    // Every button returns true, so clicks never pass through. Left clicks during the outcome hit
    // nothing.
    if (event.button() == 0) {
      if (outcomeStartedNanos != 0L) {
        return true;
      }
      Layout layout = layout();
      int size = layout.targetSize();
      UUID clicked = null;
      int primaryX = targetLeft(layout.left(), layout.right() - layout.left(), targetXPercent, size);
      int primaryY = targetTop(layout.top(), targetYPercent, size);
      // The primary target is tested first, so a click where the two targets overlap counts for
      // the primary.
      if (insideCircle(event.x(), event.y(), primaryX, primaryY, size)) {
        clicked = targetId;
      } else if (secondaryTargetId != null) {
        int secondX = targetLeft(layout.left(), layout.right() - layout.left(), secondaryTargetXPercent, size);
        int secondY = targetTop(layout.top(), secondaryTargetYPercent, size);
        if (insideCircle(event.x(), event.y(), secondX, secondY, size)) {
          clicked = secondaryTargetId;
        }
      }
      if (clicked == null) {
        return true;
      }
      pressedTargetId = clicked;
      pressedUntilNanos = System.nanoTime() + ReelboundUiMotion.PRESS_NANOS;
      int clickedHp = clicked.equals(targetId) ? authoritativeHp : authoritativeSecondaryHp;
      // No click sound plays when the target has 1 HP or less, since that click is expected to
      // clear it.
      if (clickedHp > 1) {
        ReelboundFishingUiSounds.targetClick();
      }
      // Sending stops once the sequence reaches Integer.MAX_VALUE, so the counter never wraps to a
      // negative value.
      if (serverInputSequence < Integer.MAX_VALUE) {
        serverInputSequence++;
        ClientPlayNetworking.send(new CombatInputPayload(sessionId, clicked, serverInputSequence));
      }
      return true;
    }
    return true;
  }

  private Layout layout() {
    // The panel keeps 12 px of margin per side and stays within 228..352 wide and 188..292 tall.
    // The target size is min(width/7, height/6) clamped to 30..48. For a 400x300 screen, the panel
    // is 352x276 and targets are 46 px.
    int panelWidth = Math.min(352, Math.max(228, width - 24));
    int panelHeight = Math.min(292, Math.max(188, height - 24));
    int left = (width - panelWidth) / 2;
    int top = (height - panelHeight) / 2 + Math.round((1.0F - panelReveal) * 12.0F);
    int size = Math.min(48, Math.max(30, Math.min(panelWidth / 7, panelHeight / 6)));
    int gaugeTop = top + 61;
    int targetTop = top + 83;
    int targetBottom = top + panelHeight - 40;
    return new Layout(left, top, left + panelWidth, top + panelHeight, size, gaugeTop, targetTop, targetBottom);
  }

  /**
   * The translation key is built from the rarity's path, so each rarity needs a matching entry.
   */
  private Component rarityComponent() {
    return Component.translatable("screen.reelbound-glf253ba.rarity." + rarity.path());
  }

  private int rarityColor() {
    // A switch expression over the enum must cover every constant, so adding a rarity without a
    // colour fails to compile.
    return switch (rarity) {
      case SEAFOAM -> 0xFFB2C9AA;
      case CORAL -> 0xFFDA9A83;
      case PEARL -> 0xFFE1D1AA;
      case ABYSSAL -> 0xFFA796C8;
      case MYTHIC -> 0xFFC79AA6;
      case LEVIATHAN -> 0xFFD1A34F;
    };
  }

  private static void drawTarget(
      GuiGraphicsExtractor graphics,
      int left,
      int top,
      int size,
      int color,
      float remaining,
      float pop,
      boolean hovered,
      boolean pressed,
      float hitFlash,
      float alpha
  ) {
    // The scale grows from 0.82 to 1.0 as the pop finishes, adds 3.5% during a hit flash, and
    // drops 4% while pressed. The ring radius is targetRadius times (1 + remaining), so it shrinks
    // from twice the body size down to the body edge. For size 46 with full pop and half the time
    // left, the body radius is 23 and the ring radius is 35.
    float scale = (0.82F + 0.18F * pop + 0.035F * hitFlash) * (pressed ? 0.96F : 1.0F);
    int diameter = Math.max(8, Math.round(size * scale));
    int centerX = left + size / 2;
    int centerY = top + size / 2;
    int targetRadius = diameter / 2;
    int outerRadius = Math.round(targetRadius * (1.0F + Math.max(0.0F, Math.min(1.0F, remaining))));
    int ringInner = Math.max(0, outerRadius - 2);
    // Draw order matters: the halo, then the ring, then the body, then the hit flash, then the
    // highlight, each painted over the previous layer.
    drawDisk(graphics, centerX, centerY, outerRadius + 3, withAlpha(color, Math.round((hovered ? 38 : 22) * alpha)));
    drawRing(graphics, centerX, centerY, outerRadius, ringInner, withAlpha(color, Math.round(225.0F * alpha)));
    drawDisk(graphics, centerX, centerY, targetRadius, withAlpha(color, Math.round(255.0F * alpha)));
    if (hitFlash > 0.0F) {
      drawDisk(graphics, centerX, centerY, Math.max(1, targetRadius - 2), withAlpha(0xFFFFFFFF, Math.round(hitFlash * alpha * 46.0F)));
    }
    drawDisk(graphics, centerX - Math.max(1, targetRadius / 3), centerY - Math.max(1, targetRadius / 3), Math.max(1, targetRadius / 5),
        withAlpha(0x66FFFFFF, Math.round(255.0F * alpha)));
  }

  private static void drawRing(GuiGraphicsExtractor graphics, int cx, int cy, int outer, int inner, int color) {
    // Scanline ring: each row fills from the outer circle's edge to the inner circle's edge on
    // both sides. Rows at or beyond the inner radius fill the full outer span.
    for (int y = -outer; y <= outer; y++) {
      int outerX = (int) Math.floor(Math.sqrt(outer * outer - y * y));
      int innerX = Math.abs(y) < inner ? (int) Math.ceil(Math.sqrt(inner * inner - y * y)) : 0;
      if (outerX > innerX) {
        graphics.fill(cx - outerX, cy + y, cx - innerX + 1, cy + y + 1, color);
        graphics.fill(cx + innerX, cy + y, cx + outerX + 1, cy + y + 1, color);
      }
    }
  }

  private static void drawDisk(GuiGraphicsExtractor graphics, int cx, int cy, int radius, int color) {
    // Draws one 1-pixel-high fill per row, 2x+1 pixels wide, where x is the floor of the circle's
    // half-width at that row.
    for (int y = -radius; y <= radius; y++) {
      int x = (int) Math.floor(Math.sqrt(radius * radius - y * y));
      graphics.fill(cx - x, cy + y, cx + x + 1, cy + y + 1, color);
    }
  }

  private static void drawCentered(GuiGraphicsExtractor graphics, Font font, Component text, int center, int y, int color) {
    graphics.text(font, text, center - font.width(text) / 2, y, color);
  }

  /**
   * The gauge bar uses one colour below 25, another below 50, and a third from 50 up, based on the
   * eased displayed value.
   */
  private static int gaugeColor(float gauge) {
    if (gauge < 25.0F) {
      return 0xFFE18D7C;
    }
    if (gauge < 50.0F) {
      return 0xFFE0B36D;
    }
    return 0xFF91B67E;
  }

  private static int withAlpha(int color, int alpha) {
    // Replaces the top byte with the alpha clamped to 0..255, so callers may pass scaled values
    // without checking range.
    return (color & 0x00FFFFFF) | (Math.max(0, Math.min(255, alpha)) << 24);
  }

  private static UUID emptyId(UUID id) {
    // Treats both null and the all-zero UUID as no target.
    return id == null || (id.getMostSignificantBits() == 0L && id.getLeastSignificantBits() == 0L) ? null : id;
  }

  private static int targetLeft(int panelLeft, int panelWidth, int percent, int size) {
    int inset = 18;
    // The percentage is mapped across the panel width minus 18 px insets and the target size. With
    // width 352 and size 46, the range is 270, so 50% puts the left edge 153 px from the panel's
    // left.
    int range = Math.max(0, panelWidth - inset * 2 - size);
    return panelLeft + inset + Math.max(0, Math.min(100, percent)) * range / 100;
  }

  private int targetTop(int panelTop, int percent, int size) {
    Layout layout = layout();
    // The vertical position maps 0..100% over the target area height minus the target size, so the
    // target's bottom never passes the area's bottom edge.
    int range = Math.max(0, layout.targetAreaBottom() - layout.targetAreaTop() - size);
    return layout.targetAreaTop() + Math.max(0, Math.min(100, percent)) * range / 100;
  }

  /**
   * Hit-testing uses the circle inscribed in the full size square, unaffected by the pop, press or
   * hit scaling applied when drawing.
   */
  private static boolean insideCircle(double mouseX, double mouseY, int left, int top, int size) {
    double dx = mouseX - (left + size / 2.0);
    double dy = mouseY - (top + size / 2.0);
    double radius = size / 2.0;
    return dx * dx + dy * dy <= radius * radius;
  }

  private static boolean isHovered(int mouseX, int mouseY, int left, int top, int size) {
    return insideCircle(mouseX, mouseY, left, top, size);
  }

  private float targetRemainingFraction() {
    // Extrapolates the server tick from elapsed time, assuming 50 ms per tick.
    double estimatedTick = this.serverGameTick
        + Math.max(0L, System.nanoTime() - this.lastServerTickSampleNanos) / 50_000_000.0;
    return Math.max(0.0F, Math.min(1.0F,
        (float) ((this.targetDeadlineTick - estimatedTick) / Math.max(1, this.targetFullDurationTicks))));
  }

  private float targetPopProgress(long now) {
    float linear = Math.max(0.0F, Math.min(1.0F, (now - this.targetPopStartedNanos) / (float) ReelboundUiMotion.TARGET_POP_NANOS));
    // Cubic ease-out, so a linear progress of 0.5 already gives 0.875.
    return 1.0F - (float) Math.pow(1.0F - linear, 3.0);
  }

  private float hitProgress(long now) {
    // Decays linearly from 1 to 0 over TARGET_HIT_NANOS after the last hit, and drawTarget uses it
    // for both flash strength and the small swell.
    float t = Math.max(0.0F, Math.min(1.0F, (now - this.targetHitFeedbackStartedNanos) / (float) ReelboundUiMotion.TARGET_HIT_NANOS));
    return 1.0F - t;
  }

  /**
   * Built fresh by each layout() call, so it always reflects the current screen size and
   * panelReveal.
   */
  private record Layout(
      int left,
      int top,
      int right,
      int bottom,
      int targetSize,
      int gaugeTop,
      int targetAreaTop,
      int targetAreaBottom
  ) {
  }
}
