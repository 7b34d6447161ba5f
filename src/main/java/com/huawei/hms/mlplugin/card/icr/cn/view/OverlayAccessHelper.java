package com.huawei.hms.mlplugin.card.icr.cn.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import com.huawei.hms.ml.camera.CameraManager;
import com.huawei.hms.mlplugin.card.icr.cn.MLCnIcrCapture;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements accessibility management for VirtualView.
 *
 */
public class OverlayAccessHelper extends ExploreByTouchHelper {
    /**
     * An element's position in this list is its virtual view id. Id 0 is the flash switch, 1
     * closes capture and 2 is the tips text, so the order of insertion matters.
     */
    public List<OverlayElement> elements = new ArrayList<>();

    public CameraManager cameraManager;
    public Context context;

    public OverlayAccessHelper(@NonNull View view) {
        super(view);
    }

    /**
     * Gets the accessory node which the touch point located in.
     *
     * @param x the X axis of the touch point
     * @param y the Y axias of the touch point
     * @return the accessory node id
     */
    @Override
    public int getVirtualViewAt(float x, float y) {
        int size = elements.size();
        for (int i = 0; i < size; ++i) {
            OverlayElement element = elements.get(i);
            // The first match wins, so with overlapping bounds the lower id is reported.
            // Coordinates are truncated toward zero before the test.
            if (element.bounds.contains((int) x, (int) y)) {
                return i;
            }
        }

        return ExploreByTouchHelper.INVALID_ID;
    }

    /**
     * Gets all virtual view in current screen.
     *
     * @param virtualViewIds the accessory node id list
     */
    @Override
    public void getVisibleVirtualViews(List<Integer> virtualViewIds) {
        int size = elements.size();
        for (int i = 0; i < size; ++i) {
            // Every element is reported as visible, with ids 0 to size-1 in list order.
            virtualViewIds.add(i);
        }
    }

    /**
     * Perform action for accessory node.
     *
     * @param virtualViewId the accessory node id
     * @param action the action for accessory node
     * @param arguments the action arguments
     * @return true if action is perform, else false
     */
    @Override
    public boolean onPerformActionForVirtualView(int virtualViewId, int action,
            @Nullable Bundle arguments) {
        // Only a click is handled. It is turned into a TYPE_VIEW_CLICKED event, and the populate
        // callback below carries out the element's action.
        if (action == AccessibilityNodeInfoCompat.ACTION_CLICK) {
            sendEventForVirtualView(virtualViewId, AccessibilityEvent.TYPE_VIEW_CLICKED);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Perform click for accessiblity view.
     *
     * @param virtualViewId the accessory node id
     * @param event the click event
     */
    @Override
    public void onPopulateEventForVirtualView(int virtualViewId, @NonNull AccessibilityEvent event) {

        // Every event, including hover and focus events, gets the element's description. That
        // description may be null.
        event.setContentDescription(elements.get(virtualViewId).description);

        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {

            Log.i("VirtualViewExplore", "VirtualViewExploreByTouchHelper TYPE_VIEW_CLICKED is on virtualViewId: " + virtualViewId);
            // A click flips the torch between "torch" and "off". It does nothing when no camera
            // manager is set.
            if (virtualViewId == 0) {

                if (cameraManager != null) {
                    String torch = "torch";
                    if (torch.equals(cameraManager.getTorchStatus())) {
                        cameraManager.setTorchStatus("off");
                    } else {
                        cameraManager.setTorchStatus(torch);
                    }
                }
            }
            if (virtualViewId == 1) {
                closeCapture();
            }
            if (virtualViewId == 2) {
                Log.i("VirtualViewExplore", "tipsText is on");
            }
            return;
        }
    }

    /**
     * Handle close event for capture.
     */
    private void closeCapture() {
        if (context instanceof Activity) {
            // The status is set before onCardDectected so the callback sees -2. Then the activity
            // closes. If context is not an Activity, the click has no effect.
            MLCnIcrCapture.getInstance().setStatus(-2);
            MLCnIcrCapture.getInstance().onCardDectected();
            ((Activity) context).finish();
        }
    }

    /**
     * Gets the accesiable node by id.
     *
     * @param virtualViewId the accessory node id
     * @param node the accesiable node for view
     */
    @Override
    public void onPopulateNodeForVirtualView(int virtualViewId, @NonNull AccessibilityNodeInfoCompat node) {
        OverlayElement element = elements.get(virtualViewId);
        node.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
        node.setBoundsInParent(element.bounds);

        // Id 0 is exposed as a checkable switch whose checked state mirrors whether the torch is
        // on. The spoken description is the same in both states.
        if (virtualViewId == 0) {
            node.setClassName(Switch.class.getName());
            node.setCheckable(true);
            if ("torch".equals(cameraManager.getTorchStatus())) {
                node.setContentDescription("闪光灯");
                node.setChecked(true);
            } else {
                node.setContentDescription("闪光灯");
                node.setChecked(false);
            }
        } else {
            node.setContentDescription(element.description);
        }
    }
}
