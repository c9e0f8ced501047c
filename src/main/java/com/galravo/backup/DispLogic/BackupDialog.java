/*
 * Builds a Dialog in code rather than from a layout: a vertical root with a header row (icon and
 * title), message, a frame for an extra view, an indeterminate progress bar and a button row. The
 * constructor sets visibility defaults and, from the DialogType, the default buttons and icon;
 * Builder.build then applies its optional data on top. Button clicks go to the listener given at
 * construction with BUTTON_POSITIVE or BUTTON_NEGATIVE, or dismiss the dialog when there is none.
 * show records confirm dialogs in C's static fields before showing.
 */
package com.galravo.backup.DispLogic;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galravo.backup.R;

/**
 * The app's dialog: icon and title, message, optional extra view, indeterminate progress and up to
 * two buttons that report BUTTON_POSITIVE / BUTTON_NEGATIVE to the click listener.
 */
public class BackupDialog extends Dialog {

	public enum DialogType { CRITICAL, WARNING, INFO, PROGRESS_INDETERMINATE, CONFIRM, CONFIRM_CRITICAL, AGREEMENT }

	/**
	 * Decides the default buttons and icon, and what show records in C; null when a builder never
	 * set one.
	 */
	private final DialogType type;
	private final DialogInterface.OnClickListener listener;
	private final LinearLayout head, buttons;
	private final ImageView icon;
	private final TextView title, message;
	private final FrameLayout additional;
	private final ProgressBar progress;
	/**
	 * Slot 0 holds the positive button and slot 1 the negative one; each stays null until
	 * setButton creates it.
	 */
	private final Button[] button = new Button[2];

	/**
	 * Types that need an answer get their default buttons here; a builder may relabel or add them.
	 */
	public BackupDialog(Context context, DialogType type, DialogInterface.OnClickListener listener) {
		super(context);
		this.type = type;
		this.listener = listener;
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		// The padding is in raw pixels, not density-independent units.
		root.setPadding(24, 24, 24, 24);
		root.addView(head = new LinearLayout(context));
		head.addView(icon = new ImageView(context));
		head.addView(title = new TextView(context));
		root.addView(message = new TextView(context));
		root.addView(additional = new FrameLayout(context));
		root.addView(progress = new ProgressBar(context));
		root.addView(buttons = new LinearLayout(context));
		setContentView(root);
		// The header and message stay hidden until a title, icon or message is set.
		head.setVisibility(View.GONE);
		message.setVisibility(View.GONE);
		progress.setIndeterminate(true);
		// Only PROGRESS_INDETERMINATE shows the spinner here; a builder can also switch it on for
		// other types.
		setIndeterminateProgress(type == DialogType.PROGRESS_INDETERMINATE);
		// A null type gets no buttons and no icon; the return also keeps the switch below from
		// throwing on null.
		if (type == null) return;
		switch (type) {
		case CRITICAL:
		case WARNING:
		case INFO:
			setButton(BUTTON_POSITIVE, R.string.OK);
			break;
		case CONFIRM:
		case CONFIRM_CRITICAL:
			setButton(BUTTON_POSITIVE, R.string.OK);
			setButton(BUTTON_NEGATIVE, R.string.Cancel);
			break;
		case AGREEMENT:
			setButton(BUTTON_POSITIVE, R.string.Accept);
			setButton(BUTTON_NEGATIVE, R.string.Decline);
			break;
		default:
			// Only PROGRESS_INDETERMINATE reaches this branch.
			return; // progress: neither button nor icon
		}
		// CRITICAL and CONFIRM_CRITICAL get the error icon, WARNING and CONFIRM the warning icon,
		// and INFO and AGREEMENT the info icon.
		setIcon(type == DialogType.CRITICAL || type == DialogType.CONFIRM_CRITICAL ? R.drawable.ico_dialog_error :
				type == DialogType.WARNING || type == DialogType.CONFIRM ? R.drawable.ico_dialog_warning : R.drawable.ico_dialog_info);
	}

	public void setMessage(int resId) {
		// getText keeps any styling in the string resource.
		setMessage(getContext().getText(resId));
	}

	private void setMessage(CharSequence text) {
		message.setText(text);
		message.setVisibility(View.VISIBLE);
	}

	@Override
	public void setTitle(CharSequence text) {
		title.setText(text);
		// A title alone reveals the header row, even with no icon.
		head.setVisibility(View.VISIBLE);
	}

	private void setIcon(int resId) {
		icon.setImageResource(resId);
		head.setVisibility(View.VISIBLE);
	}

	private void setIndeterminateProgress(boolean visible) {
		progress.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Without a click listener a button only dismisses the dialog.
	 */
	private void setButton(final int which, int textId) {
		// Any value other than BUTTON_POSITIVE goes to the negative slot.
		int i = which == BUTTON_POSITIVE ? 0 : 1;
		// A repeated call only relabels the button, so each slot keeps a single click handler.
		if (button[i] == null) {
			button[i] = new Button(getContext());
			button[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// The listener is not followed by a dismiss, so it must dismiss the dialog
						// itself if that is wanted.
						listener.onClick(BackupDialog.this, which);
					} else {
						dismiss();
					}
				}
			});
			// The positive button goes to index 0 and the negative one to the end, so positive
			// stays left of negative whichever is created first.
			buttons.addView(button[i], i == 0 ? 0 : buttons.getChildCount());
		}
		button[i].setText(textId);
	}

	public void setButtonEnabled(int which, boolean enabled) {
		Button b = button[which == BUTTON_POSITIVE ? 0 : 1];
		// Does nothing for a button that was never created.
		if (b != null) b.setEnabled(enabled);
	}

	/**
	 * Confirm dialogs are kept in C while shown, so a shared click listener can tell them apart.
	 */
	@Override
	public void show() {
		if (type == DialogType.CONFIRM) {
			// C's fields are not cleared here on dismiss; they keep the last dialog of each kind
			// shown.
			C.confirmDialog = this;
		} else if (type == DialogType.CONFIRM_CRITICAL) {
			// A critical confirm dialog is stored in both criticalConfirmDialog and
			// criticalErrorDialog.
			C.criticalConfirmDialog = C.criticalErrorDialog = this;
		}
		super.show();
	}

	public static class Builder {
		/**
		 * For resource ids, 0 means not set, so build skips them.
		 */
		private int dialogId, positiveId, negativeId, iconId;
		private Object titleData, bodyData;
		private DialogType dialogType;
		/**
		 * Dialogs are cancelable unless setCancelable(false) is called.
		 */
		private boolean cancelable = true, indeterminateProgress;
		private DialogInterface.OnClickListener clickListener;
		private DialogInterface.OnCancelListener cancelListener;
		private View additionalView;

		public Builder() {
		}

		/**
		 * Without this constructor or setDialogID, the id stays 0.
		 */
		public Builder(int dialogId) {
			this.dialogId = dialogId;
		}

		public Builder setDialogType(DialogType dialogType) { this.dialogType = dialogType; return this; }
		public Builder setTitleTextViewData(int resId) { titleData = resId; return this; }
		public Builder setTitleTextViewData(String text) { titleData = text; return this; }
		public Builder setBodyTextViewData(int resId) { bodyData = resId; return this; }
		public Builder setBodyTextViewData(String text) { bodyData = text; return this; }
		public Builder setPositiveButtonData(int resId) { positiveId = resId; return this; }
		public Builder setNegativeButtonData(int resId) { negativeId = resId; return this; }
		public Builder setIconData(int resId) { iconId = resId; return this; }
		public Builder setCancelable(boolean cancelable) { this.cancelable = cancelable; return this; }
		public Builder setClickListener(DialogInterface.OnClickListener l) { clickListener = l; return this; }
		public Builder setCancelListener(DialogInterface.OnCancelListener l) { cancelListener = l; return this; }
		public Builder setAdditionalView(View view) { additionalView = view; return this; }
		public Builder setDialogID(int dialogId) { this.dialogId = dialogId; return this; }
		public Builder setIndeterminateProgressType(boolean indeterminate) { indeterminateProgress = indeterminate; return this; }

		public int getDialogID() {
			return dialogId;
		}

		/**
		 * The constructor applies the type's defaults first, then the builder's data overrides
		 * them; for example, a positiveId relabels the default OK button instead of adding a
		 * second one.
		 */
		public Dialog build(Context context) {
			BackupDialog dialog = new BackupDialog(context, dialogType, clickListener);
			if (titleData != null) dialog.setTitle(text(context, titleData));
			if (bodyData != null) dialog.setMessage(text(context, bodyData));
			if (iconId != 0) dialog.setIcon(iconId);
			if (positiveId != 0) dialog.setButton(BUTTON_POSITIVE, positiveId);
			if (negativeId != 0) dialog.setButton(BUTTON_NEGATIVE, negativeId);
			// The extra view must not already have a parent; Android throws when adding a view
			// that has one.
			if (additionalView != null) dialog.additional.addView(additionalView);
			if (indeterminateProgress) dialog.setIndeterminateProgress(true);
			dialog.setCancelable(cancelable);
			// With no cancel listener set, null is passed, so cancelling only closes the dialog.
			dialog.setOnCancelListener(cancelListener);
			return dialog;
		}

		private static CharSequence text(Context context, Object data) {
			// An Integer is looked up as a string resource; any other value is cast to
			// CharSequence, such as a String passed to setTitleTextViewData(String).
			return data instanceof Integer ? context.getText((Integer) data) : (CharSequence) data;
		}
	}
}
