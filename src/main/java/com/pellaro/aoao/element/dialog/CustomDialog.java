/*
 * Builder collects texts, an optional content view and listeners, and create inflates the dialog
 * layout and fills it once, so later builder changes don't reach a dialog already made. The title
 * and message views are hidden when their text is null, and a button is hidden when its text is
 * null. Each dialog uses the CustomDialog style.
 */
package com.pellaro.aoao.element.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pellaro.aoao.R;

/**
 * The app's dialog: a title, a message or a view of its own, and up to two buttons. A button
 * without a listener closes the dialog; one with a listener leaves closing to it.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context, R.style.CustomDialog);
	}

	/**
	 * Each setter returns the builder so calls chain; the int overloads look the string up in the
	 * context's resources.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private View contentView;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int title) {
			return setTitle(context.getString(title));
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setContentView(View contentView) {
			this.contentView = contentView;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(text), listener);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(context.getString(text), listener);
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// Inflated without a parent, because setContentView gives the layout to the dialog's
			// window.
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
			TextView titleView = (TextView) layout.findViewById(R.id.customDialogTitle);
			titleView.setText(title);
			titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
			TextView messageView = (TextView) layout.findViewById(R.id.customDialogMessage);
			messageView.setText(message);
			messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
			// The content view is added as it is to the frame, so it must not already have a
			// parent, or addView throws.
			if (contentView != null) {
				((FrameLayout) layout.findViewById(R.id.customDialogContent)).addView(contentView);
			}
			// The which constant passed on lets one listener tell the positive button from the
			// negative one.
			setButton(dialog, (Button) layout.findViewById(R.id.customDialogPositive), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.customDialogNegative), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private void setButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// With no text the button is gone and no click listener is set.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a listener the click simply dismisses; otherwise only the listener
					// runs, given the dialog and which.
					if (listener == null)
						dialog.dismiss();
					else
						listener.onClick(dialog, which);
				}
			});
		}
	}
}
