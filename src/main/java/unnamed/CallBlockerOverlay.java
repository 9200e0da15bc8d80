/*
 * Shows a floating warning over a call from a flagged number, with a choice to hang up or continue
 * the call. show keeps at most one overlay in a static field; a second call logs an error and
 * returns the existing overlay unchanged. The constructor builds a dialog view and adds it to the
 * WindowManager, or starts an alert activity when overlays are not permitted. Either button
 * dismisses the dialog and removes the view through hideView, which clears the static instance
 * once the view is gone. Hang-up first starts CallBlockerService with the hang action and the
 * entry.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.malwarebytes.antiscam.alert.CallBlockerAlertActivity;
import com.malwarebytes.antiscam.common.model.CallBlockerHistoryEntry;
import com.malwarebytes.antiscam.common.service.CallBlockerService;

import java.lang.ref.WeakReference;

public final class CallBlockerOverlay {

  /**
   * The single live overlay; it is cleared by dismiss, and by hideView once the view is detached.
   */
  private static CallBlockerOverlay instance;
  private final CallBlockerHistoryEntry historyEntry;
  private CallEnder callInfo;
  /**
   * The reference may be cleared once the view is collected, and hideView treats a cleared
   * reference like a removed view.
   */
  private WeakReference<View> overlayView;
  private WindowManager windowManager;

  private CallBlockerOverlay(Context context, CallEnder callInfo, CallBlockerHistoryEntry entry) {
    AppLogger.logDebug(this, "CB Showing an overlay - Entry = " + entry);
    this.historyEntry = entry;
    this.callInfo = callInfo;
    buildSpoofDialog(context);
  }

  public static CallBlockerOverlay show(Context context, CallEnder callInfo, CallBlockerHistoryEntry entry) {
    // Only the first call builds an overlay; later calls keep the first entry until dismiss or
    // hideView resets the field.
    if (instance == null) {
      AppLogger.logDebug(CallBlockerOverlay.class, "CB creating an overlay instance");
      instance = new CallBlockerOverlay(context, callInfo, entry);
    } else {
      AppLogger.logError(
          CallBlockerOverlay.class.getSimpleName(),
          "CB Incorrectly attempted to create a second CBOW for entry = " + entry);
    }
    return instance;
  }

  public static void dismiss() {
    if (instance != null) {
      instance.hideView();
      instance = null;
    }
  }

  public void hideView() {
    if (overlayView != null) {
      View view = overlayView.get();
      AppLogger.logDebug(this,
          "CB HideView. View = " + (view !=null ? view.getClass().getSimpleName() : "null")
              + ", parent = " + ((view !=null && view.getParent() != null ? view.getParent().getClass().getSimpleName() : "null"))
              + ", Is Attached to window: " + (view == null? "N/a" : view.isAttachedToWindow()));
      if (view != null) {
        view.setVisibility(View.GONE);
        AppLogger.logDebug(this, "CB Removing view from window manager");
        // A view added to the window manager has a parent at once, before its first layout
        // attaches it, so a window dismissed that early is still removed.
        if (windowManager != null && view.getParent() != null) {
          AppLogger.logDebug(this, "CB Removing view from window manager - attempting to remove by cached view");
          windowManager.removeView(view);
        } else {
          AppLogger.logError(this, "CB Failed to remove from window manager - there is no window manager!");
        }
        AppLogger.logDebug(this, "CB HideView Ended. Is still attached to window = " + view.isAttachedToWindow());
      }
      // If the view is still attached after removal, the references are kept so that a later
      // hideView call can try again.
      if (view == null || !view.isAttachedToWindow()) {
        overlayView = null;
        windowManager = null;
        instance = null;
      }
    } else {
      // With no view stored, as when building was aborted, only the static instance and window
      // manager are dropped.
      windowManager = null;
      instance = null;
    }
  }

  private void buildSpoofDialog(Context context) {
    AppLogger.logDebug(this, "CB Building spoof dialog");
    // With a null context no view is built, but the instance still exists until it is dismissed.
    if (context == null) {
      AppLogger.logDebug(this, "CB has a null context - Aborted building spoof dialog");
      return;
    }

    // Without overlay permission the warning goes to an activity instead, and no window is added.
    if (!OverlayPermissionUtil.canDrawOverlays(context)) {
      AppLogger.logDebug(this, "CB cant draw overlays - Aborted building spoof dialog");
      CallBlockerAlertActivity.start(context, historyEntry);
      return;
    }
    View content = LayoutInflater.from(context).inflate(R.layout.call_blocker_on_call_dialog_content, null, false);
    TextView typeTv = content.findViewById(R.id.detect_label);
    typeTv.setText(historyEntry.getTypeLabelRes());
    ImageView typeIcon = content.findViewById(R.id.detect_icon);
    typeIcon.setImageResource(R.drawable.ic_warning);
    TextView numberTv = content.findViewById(R.id.item_content);
    numberTv.setText(historyEntry.getFormattedSource());

    // Only the dialog's root view is kept; the dialog is not shown here, and its view is placed in
    // a window further down.
    View view = new MaterialDialog.Builder(context).customView(content, false)
        .positiveColorRes(R.color.mb_red_dark)
        .positiveText(R.string.call_blocker_hang_up_call)
        .onPositive((dialog, action) -> onHangUpClicked(context, dialog, action))
        .negativeColorRes(R.color.mb_red_dark)
        .negativeText(R.string.call_blocker_continue_call)
        .onNegative((dialog, action) -> onCloseClicked(dialog, action))
        .build()
        .getView()
        .getRootView();

    // The root view itself takes no clicks or focus.
    view.setClickable(false);
    view.setFocusable(false);
    view.setFocusableInTouchMode(false);

    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    overlayView = new WeakReference<>(view);

    // Application overlay windows are required from Android O on; older releases use the system
    // error window type.
    WindowManager.LayoutParams windowManagerLp = new WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
        0,
        PixelFormat.TRANSPARENT);

    windowManagerLp.gravity = Gravity.CENTER;

    // addView runs after both fields are set, so hideView can remove the view even when it is
    // dismissed at once.
    if (windowManager != null) {
      windowManager.addView(overlayView.get(), windowManagerLp);
      AppLogger.logDebug(this, "CB Spoof dialog ready (should be visible)");
    } else {
      // The exception leaves the constructor, so show never assigns the instance and it stays
      // null.
      throw new RuntimeException("Cannot use a CB Spoof Window - no window manager available");
    }
    AppLogger.logDebug(this, "CB Finished building spoof dialog");
  }

  private void onHangUpClicked(Context context, MaterialDialog dialog, DialogAction action) {
    // The entry reaches the service with the hang action before the dialog goes away.
    CallBlockerService.startServiceWithEntry(
        context,
        "action_hang",
        historyEntry);
    dialog.dismiss();
    // hideView also nulls the static instance once the view is detached, so the next show builds a
    // new overlay.
    hideView();
  }

  private void onCloseClicked(MaterialDialog dialog, DialogAction action) {
    dialog.dismiss();
    hideView();
  }


}
