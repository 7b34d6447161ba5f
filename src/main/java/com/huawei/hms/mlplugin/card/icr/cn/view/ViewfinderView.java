/*
 * Draws a card-capture viewfinder over a camera preview and turns taps on its on-screen controls
 * into camera or activity actions. onDraw works out a card-shaped frame and paints, in order, a
 * sweeping scan line inside it, a dimming mask outside it, accent corners, and the overlays: a
 * card locator icon, a torch button, a back button and tip text. Each overlay draw also records
 * its rect in touchTargets and adds an element to a fresh accessibility helper, so touch and
 * accessibility handling follow the latest drawn layout. onTouchEvent matches a press and release
 * on the same target before acting, and setPreviewSize replaces the frame and forces the icon to
 * be rebuilt.
 */
package com.huawei.hms.mlplugin.card.icr.cn.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.huawei.hms.ml.camera.CameraManager;
import com.huawei.hms.ml.common.utils.SmartLog;
import com.huawei.hms.mlplugin.card.icr.cn.CameraFocusHelper;
import com.huawei.hms.mlplugin.card.icr.cn.DisplayUtil;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCapture;
import com.huawei.hms.mlplugin.card.icr.cn.R;

import java.util.HashMap;
import java.util.Map;

public class ViewfinderView extends View {
    private static final String LOG_TAG = "ViewfinderView";

    /**
     * Keys for touchTargets and element indexes; TOUCH_ID_NOTHING is never put into the map, so it
     * marks "no target pressed".
     */
    private static final int TOUCH_ID_NOTHING = 65536;

    private static final int TOUCH_ID_BACK = 65537;

    private static final int TOUCH_ID_FLASH = 65538;

    private static final int TOUCH_ID_TIP_TEXT = 65539;

    /**
     * Extra slack, in dp, added on every side of a target's rect before a touch counts as inside
     * it.
     */
    private static final int TOUCH_MARGIN_DP = 10;

    /**
     * Delay in milliseconds before onDraw asks for the next frame, which sets the scan line's pace
     * together with its per-frame step.
     */
    private static final long ANIMATION_DELAY = 10L;

    private final Paint paint;

    private final int maskColor;

    private String tipText;

    private int tipColor;

    private final int accentColor;

    private final FlashElement torchButton;

    private final BackArrowElement backButton;

    private final Rect scanLineRect;

    private CardLocatorElement cardIcon;

    private Rect cardIconRect;

    private Rect torchButtonRect;

    private Rect backButtonRect;

    private OverlayAccessHelper accessHelper;

    private Rect frameRect;

    /**
     * Horizontal distance of the scan line from the frame's left edge, advanced by one step per
     * drawn frame.
     */
    private int scanLineOffset = 0;

    private Drawable scanLineDrawable;

    private Context context;

    private CameraManager cameraManager;

    /**
     * Set by setPreviewSize so the next drawCardIcon recomputes the icon size and position for the
     * new frame.
     */
    private boolean dirty;

    /**
     * Target id recorded on ACTION_DOWN; it must still match on ACTION_UP for a tap to take
     * effect.
     */
    private int touchedId = TOUCH_ID_NOTHING;

    /**
     * Rects from the last draw, keyed by touch id; put() replaces the rect each frame, so each id
     * has at most one entry.
     */
    private Map<Integer, Rect> touchTargets = new HashMap<>();

    public ViewfinderView(Context context, CameraManager cameraManager) {
        super(context);
        this.context = context;
        this.cameraManager = cameraManager;
        // The tip text depends on which side of the card is being captured; setTipText can replace
        // it later.
        if (MLCnIcrCapture.getInstance().isFront()) {
            tipText = context.getResources().getString(R.string.mlkit_icr_card_front_tips);
        } else {
            tipText = context.getResources().getString(R.string.mlkit_icr_card_back_tips);
        }
        this.tipColor = this.getResources().getColor(R.color.mlkit_icr_tips_color);
        this.maskColor = this.getResources().getColor(R.color.mlkit_icr_viewfinder_mask);
        this.accentColor = this.getResources().getColor(R.color.mlkit_icr_emui_functional_blue);
        // The same dimension is read for width and height, so both buttons are square.
        int eleWidth = context.getResources().getDimensionPixelSize(R.dimen.mlkit_icr_ele_side_length);
        int eleHeight = context.getResources().getDimensionPixelSize(R.dimen.mlkit_icr_ele_side_length);
        this.torchButton = new FlashElement(context, cameraManager, eleWidth, eleHeight);
        this.backButton = new BackArrowElement(context, eleWidth, eleHeight);
        this.scanLineRect = new Rect();
        this.scanLineDrawable =
                context.getResources().getDrawable(R.drawable.mlkit_icr_scan_line_portrait);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        // The helper exists only after the first onDraw; until then, and whenever it does not
        // consume the event, the default handling runs.
        return (accessHelper != null && accessHelper.dispatchHoverEvent(event))
                || super.dispatchHoverEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return (accessHelper != null && accessHelper.dispatchKeyEvent(event))
                || super.dispatchKeyEvent(event);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Without a camera manager nothing is drawn and no redraw is scheduled, so the animation
        // never starts.
        if (cameraManager == null) {
            return;
        }

        // Computed from the screen size only when no frame exists yet; a frame set by
        // setPreviewSize is kept.
        if (frameRect == null) {
            frameRect =
                    DisplayUtil.scaledRect(
                            DisplayUtil.getScreenSize(context),
                            CameraFocusHelper.CARD_RATIO,
                            DisplayUtil.isLandscape(context));
        }

        // A new helper is created on every draw, so the elements the overlay methods add below go
        // into this frame's helper, not the previous one.
        accessHelper = new OverlayAccessHelper(this);
        accessHelper.cameraManager = cameraManager;
        accessHelper.context = context;

        // The scan line is drawn first and stays inside the frame; the mask, corners and overlays
        // are then painted over it.
        drawScanLine(canvas, frameRect);
        drawMask(canvas, frameRect);
        drawCorners(canvas, frameRect);
        drawOverlays(canvas, frameRect);

        // Request another update at the animation interval, but only repaint the laser line,
        // not the entire viewfinder mask.
        postInvalidateDelayed(
                ANIMATION_DELAY, frameRect.left, frameRect.top, frameRect.right, frameRect.bottom);
        ViewCompat.setAccessibilityDelegate(this, accessHelper);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until a draw has filled the targets every event is consumed without acting.
        if (isMapEmpty(touchTargets)) {
            return true;
        }

        Point point = new Point((int) event.getX(), (int) event.getY());
        // On ACTION_DOWN the first target whose expanded rect holds the point is recorded; if none
        // matches, false is returned, and Android then sends this view no further events of that
        // gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            for (Map.Entry<Integer, Rect> entry : touchTargets.entrySet()) {
                if (isTouchInside(context, entry.getValue(), point, TOUCH_MARGIN_DP)) {
                    touchedId = entry.getKey();
                    return true;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Dragging out of the pressed target clears it, so releasing later, even back inside,
            // does nothing.
            for (Map.Entry<Integer, Rect> entry : touchTargets.entrySet()) {
                if (!isTouchInside(context, entry.getValue(), point, TOUCH_MARGIN_DP)
                        && touchedId == entry.getKey()) {
                    touchedId = TOUCH_ID_NOTHING;
                    return true;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            for (Map.Entry<Integer, Rect> entry : touchTargets.entrySet()) {
                SmartLog.i(LOG_TAG, "entry.getKey(): " + entry.getKey());
                // A release counts only when it lands inside the same target that was pressed.
                if (isTouchInside(context, entry.getValue(), point, TOUCH_MARGIN_DP)
                        && touchedId == entry.getKey()) {
                    // 如果触控坐标在指定区域中则点击事件有效，其他区域点击事件无反馈
                    if (touchedId == TOUCH_ID_FLASH) {
                        if (cameraManager != null) {
                            // A status of "torch" is switched to "off"; any other status is
                            // switched to "torch".
                            if ("torch".equals(cameraManager.getTorchStatus())) {
                                cameraManager.setTorchStatus("off");
                            } else {
                                cameraManager.setTorchStatus("torch");
                            }
                        }
                        // Redraws so the torch button can show the new status.
                        this.postInvalidate();
                    } else if (touchedId == TOUCH_ID_BACK) {
                        goBack();
                    } else if (touchedId == TOUCH_ID_TIP_TEXT) {
                        SmartLog.i(LOG_TAG, "MotionEvent ACTION_UP in TOUCH_ID_TIP_TEXT");
                    }
                    return true;
                }
            }
            // A release outside the pressed target ends the gesture with nothing pressed.
            touchedId = TOUCH_ID_NOTHING;
        }
        return false;
    }

    /**
     * Takes effect on the next draw, since drawTipText reads the field each time.
     */
    public void setTipColor(int tipColor) {
        this.tipColor = tipColor;
    }

    /**
     * An empty or null text makes drawTipText skip drawing and leave the tip target unregistered.
     */
    public void setTipText(String tipText) {
        this.tipText = tipText;
    }

    private void drawCorners(Canvas canvas, Rect frame) {
        // cornerLen, from a dimension, is the bar thickness, and cornerWidth, a twelfth of the
        // frame width, is how far each bar runs along the edge; for a 600 px wide frame each bar
        // is 50 px long.
        int cornerLen = context.getResources().getDimensionPixelSize(R.dimen.mlkit_icr_line_draw_width);
        int cornerWidth = ((frame.right - frame.left) / 12);
        paint.setColor(accentColor);
        canvas.save();
        // Each corner is two bars, one along the horizontal edge and one along the vertical edge;
        // the +1 on right and bottom reaches the edge pixel that drawMask leaves uncovered.
        canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth + 1, frame.top + cornerLen + 1, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLen + 1, frame.top + cornerWidth  + 1, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right + 1, frame.top + cornerLen + 1, paint);
        canvas.drawRect(frame.right - cornerLen, frame.top, frame.right + 1, frame.top + cornerWidth  + 1, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerLen, frame.left + cornerWidth + 1, frame.bottom  + 1, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerWidth , frame.left + cornerLen + 1, frame.bottom  + 1, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLen , frame.right + 1, frame.bottom  + 1, paint);
        canvas.drawRect(frame.right - cornerLen , frame.bottom - cornerWidth, frame.right + 1, frame.bottom  + 1, paint);
        canvas.restore();
    }

    private void drawOverlays(Canvas canvas, Rect frame) {
        drawCardIcon(canvas, frame);
        drawTorchButton(canvas, frame);
        drawBackButton(canvas, frame);
        drawTipText(canvas, frame);
    }

    private void drawScanLine(Canvas canvas, Rect frame) {
        int laserWidth = context.getResources().getDimensionPixelSize(R.dimen.mlkit_icr_line_width);
        int laserSpeed = context.getResources().getDimensionPixelSize(R.dimen.mlkit_icr_line_speed);
        // Restarts before the line can cross the right edge, skipping the draw for that frame;
        // with a 600 px frame, 20 px line and 10 px step the limit is 570, the furthest line drawn
        // sits at offset 580 and ends on frame.right, and the next frame resets to 0.
        if (scanLineOffset > (frame.right - frame.left - laserWidth - laserSpeed)) {
            scanLineOffset = 0;
            return;
        }
        scanLineOffset += laserSpeed;
        canvas.save();
        scanLineRect.set(frame.left + scanLineOffset, frame.top, frame.left + laserWidth + scanLineOffset, frame.bottom);
        scanLineDrawable.setBounds(scanLineRect);
        scanLineDrawable.draw(canvas);
        canvas.restore();
    }

    private void drawCardIcon(Canvas canvas, Rect frame) {
        int frameWidth = frame.width();
        int frameHeight = frame.height();

        // calculate iconRect and cardIcon
        if (cardIcon == null || dirty) {
            // position and size depend on which side of the card is captured
            PointF leftTop;
            // The offsets and sizes are fractions of the frame; for a 600 by 380 frame showing the
            // front, the icon is 181 by 224 px with its left edge 366 px and top 57 px inside the
            // frame.
            if (MLCnIcrCapture.getInstance().isFront()) {
                leftTop = new PointF(0.6095F, 0.1505F);
            } else {
                leftTop = new PointF(0.05325F, 0.08464F);
            }

            PointF sideLength;
            if (MLCnIcrCapture.getInstance().isFront()) {
                sideLength = new PointF(0.3018F, 0.5893F);
            } else {
                sideLength = new PointF(0.1854F, 0.3197F);
            }

            // scale the relative values to the frame
            int iconLeft = frame.left + Math.round(leftTop.x * frameWidth);
            int iconTop = frame.top + Math.round(leftTop.y * frameHeight);
            int iconWidth = Math.round(sideLength.x * frameWidth);
            int iconHeight = Math.round(sideLength.y * frameHeight);

            cardIcon = new CardLocatorElement(context, iconWidth, iconHeight);
            cardIconRect = new Rect(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight);
            dirty = false;
        }

        canvas.save();
        // Drawing is done with the canvas origin moved to the icon rect's centre.
        canvas.translate(cardIconRect.centerX(), cardIconRect.centerY());
        cardIcon.draw(canvas, context);
        canvas.restore();
    }

    private void drawMask(Canvas canvas, Rect frame) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        paint.setColor(maskColor);

        canvas.save();
        // Draw the exterior (i.e. outside the framing rect) darkened
        canvas.drawRect(0, 0, width, frame.top, paint);
        // The left band stops at frame.left and the right band starts at frame.right + 1, so the
        // frame's inner pixels, its right and bottom edge included, stay unmasked.
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);
        canvas.restore();
    }

    private void drawTipText(Canvas canvas, Rect frame) {
        if (TextUtils.isEmpty(tipText)) {
            return;
        }

        TextPaint textPaint = new TextPaint();
        textPaint.setColor(tipColor);
        textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.mlkit_icr_tips_font_size));
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        Rect textRect = new Rect();
        textPaint.getTextBounds(tipText, 0, tipText.length(), textRect);

        int paddingX = context.getResources().getDimensionPixelSize(R.dimen.mlkit_icr_tips_padding_lan);
        // The layout wraps lines to the frame width minus the padding on both sides.
        int actualWidth = frame.width() - (paddingX << 1);
        // The text block is anchored six sevenths of the way down the frame, horizontally at the
        // frame's centre.
        int textCenterY = frame.top + (frame.height() * 6 / 7);

        StaticLayout staticLayout = StaticLayout.Builder.obtain(tipText, 0, tipText.length(), textPaint, actualWidth)
                .setTextDirection(TextDirectionHeuristics.LTR)
                .setLineSpacing(0.0F, 1.05F) //设置行间距
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setIncludePad(true).build();
        canvas.save();
        canvas.translate(frame.left + (frame.width() >> 1),
                (textCenterY));
        Point point = new Point();
        point.x = frame.left + (frame.width() >> 1);
        point.y = textCenterY;
        // The touch and accessibility area is a fixed 1200 by 300 px rect centred on the text
        // anchor, independent of the text's measured size.
        Rect rect = DisplayUtil.centeredRect(point, 1200, 300);
        OverlayElement overlayElement = new OverlayElement();
        overlayElement.bounds = rect;
        overlayElement.description = tipText;
        // Registers the tip with this frame's accessibility helper, which onDraw has already
        // created.
        accessHelper.elements.add(overlayElement);
        touchTargets.put(TOUCH_ID_TIP_TEXT, rect);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    private void drawTorchButton(Canvas canvas, Rect frame) {
        if (torchButton == null) {
            return;
        }

        int buttonWidth = torchButton.getWidth();
        int buttonHeight = torchButton.getHeight();

        Point point = new Point();
        // Half of frame.left centres the button horizontally in the gap left of the frame; with
        // frame.left at 200 the centre is x 100.
        point.x = (frame.left) >> 1;
        // Placing the centre half a button height below frame.top lines the button's top up with
        // the frame's top.
        point.y = frame.top + ((buttonHeight) >> 1);
        torchButtonRect = DisplayUtil.centeredRect(point, buttonWidth, buttonHeight);

        canvas.save();
        canvas.translate(torchButtonRect.centerX(), torchButtonRect.centerY());
        torchButton.draw(canvas, context);
        canvas.restore();
        // Bounds, index and description are refreshed every draw so accessibility reads the
        // current position.
        torchButton.bounds = torchButtonRect;
        torchButton.index = TOUCH_ID_FLASH;
        torchButton.description = "闪光灯";
        accessHelper.elements.add(torchButton);
        touchTargets.put(TOUCH_ID_FLASH, torchButtonRect);
    }

    private void drawBackButton(Canvas canvas, Rect frame) {
        if (backButton == null) {
            return;
        }

        int screenHeight = DisplayUtil.getDisplaySize(context).y;
        int buttonWidth = backButton.getWidth();
        int buttonHeight = backButton.getHeight();

        Point point = new Point();
        point.x = (frame.left) >> 1;
        // In landscape the centre y mirrors the torch button's against the display height; in
        // portrait the button's bottom lines up with the frame's bottom.
        if (DisplayUtil.isLandscape(context)) {
            point.y = screenHeight - (frame.top + ((buttonHeight) >> 1));
        } else {
            point.y = frame.bottom - ((buttonHeight) >> 1);
        }
        backButtonRect = DisplayUtil.centeredRect(point, buttonWidth, buttonHeight);

        canvas.save();
        canvas.translate(backButtonRect.centerX(), backButtonRect.centerY());
        backButton.draw(canvas, context);
        canvas.restore();

        backButton.bounds = backButtonRect;
        backButton.index = TOUCH_ID_BACK;
        backButton.description = "返回";
        accessHelper.elements.add(backButton);
        touchTargets.put(TOUCH_ID_BACK, backButtonRect);
    }

    private static boolean isTouchInside(
            Context context, Rect bounds, Point point, int margin) {
        // The margin is converted from dp, and every bound is inclusive; a rect spanning x 100 to
        // 200 with a 30 px margin accepts x from 70 to 230.
        int marginPx = DisplayUtil.dpToPx(context, margin);
        int startX = bounds.left - marginPx;
        int endX = bounds.right + marginPx;
        int startY = bounds.top - marginPx;
        int endY = bounds.bottom + marginPx;
        return point.x >= startX && point.x <= endX && point.y >= startY && point.y <= endY;
    }

    private void goBack() {
        Log.i(LOG_TAG, "enter back()");
        // Only an Activity context can be finished; with any other context a back tap does
        // nothing.
        if (context instanceof Activity) {
            // The status is set before the detection callback runs, so the callback sees it; the
            // activity then finishes.
            MLCnIcrCapture.getInstance().setStatus(-2);
            MLCnIcrCapture.getInstance().onCardDectected();
            ((Activity) context).finish();
        }
    }

    public void setPreviewSize(Point point) {
        // Needs layout params already set, so the view must be in a layout before this is called.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = point.x;
        lp.height = point.y;
        setLayoutParams(lp);
        postInvalidate();
        // The frame is scaled from the preview size instead of the screen size, and onDraw keeps
        // it because it is no longer null.
        frameRect =
                DisplayUtil.scaledRect(
                        point, CameraFocusHelper.CARD_RATIO, DisplayUtil.isLandscape(context));
        dirty = true;
    }

    private static boolean isMapEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
