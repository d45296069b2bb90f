/*
 * Shows a two-button confirm/cancel dialog. The title and the optional button labels travel in the
 * arguments Bundle, but the listener is held only in a field, so a fragment rebuilt by the system
 * has no listener until setConfirmListener is called again. onCreateView fills the texts and keeps
 * both buttons in fields. onViewCreated then wires each button to close the dialog and report its
 * choice.
 */
package net.calvato.htbus.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import net.calvato.htbus.R;

public class RefundsDialogFragment extends DialogFragment {
	public static final String KEY_PARAM_TITLE = "KEY_PARAM_TITLE";
	public static final String KEY_PARAM_CANCEL_TEXT = "KEY_PARAM_CANCEL_TEXT";
	public static final String KEY_PARAM_CONFIRM_TEXT = "KEY_PARAM_CONFIRM_TEXT";
	private TextView tv_action_cancel;
	private TextView tv_action_confirm;
	private ConfirmListener listener;

	public void setConfirmListener(ConfirmListener listener) {
		this.listener = listener;
	}

	/**
	 * 获得实例
	 */
	public static RefundsDialogFragment newInstance(String title,
													ConfirmListener confirmListener) {
		// Only the title goes into the arguments, so both buttons keep the labels from the layout.
		RefundsDialogFragment fragment = new RefundsDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_PARAM_TITLE, title);
		fragment.setArguments(bundle);
		fragment.setConfirmListener(confirmListener);
		return fragment;
	}

	/**
	 * 获得实例
	 */
	public static RefundsDialogFragment newInstance(String title, String cancelText, String confirmText,
												  ConfirmListener confirmListener) {
		RefundsDialogFragment fragment = new RefundsDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_PARAM_TITLE, title);
		bundle.putString(KEY_PARAM_CANCEL_TEXT, cancelText);
		bundle.putString(KEY_PARAM_CONFIRM_TEXT, confirmText);
		fragment.setArguments(bundle);
		fragment.setConfirmListener(confirmListener);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置Dialog的风格
		setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_style_corner_4dp);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		// The title bar is dropped here, before the content view exists, so the dialog shows only
		// the inflated layout.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View contentView = inflater.inflate(R.layout.dialog_confirm_cancle_dialog, container);
		tv_action_cancel = (TextView) contentView.findViewById(R.id.tv_action_cancel);
		tv_action_confirm = (TextView) contentView.findViewById(R.id.tv_action_confirm);
		// the given texts; a button without one keeps the layout's
		Bundle args = getArguments();
		((TextView) contentView.findViewById(R.id.tv_action_title)).setText(args.getString(KEY_PARAM_TITLE));
		// Bundle.getString with a default also falls back when the stored value is null, so
		// passing null for cancelText in the four-argument factory keeps the layout's label.
		tv_action_cancel.setText(args.getString(KEY_PARAM_CANCEL_TEXT, tv_action_cancel.getText().toString()));
		tv_action_confirm.setText(args.getString(KEY_PARAM_CONFIRM_TEXT, tv_action_confirm.getText().toString()));
		return contentView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tv_action_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is dismissed before the listener runs, and a click with no listener
				// still closes it; cancel reports false.
				dismiss();
				if (null != listener) {
					listener.onConfirm(false);
				}
			}
		});
		tv_action_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Confirm reports true to the listener after dismissing.
				dismiss();
				if (null != listener) {
					listener.onConfirm(true);
				}
			}
		});
	}

	/**
	 * isRefunds is true only when the confirm button was clicked.
	 */
	public interface ConfirmListener {
		void onConfirm(boolean isRefunds);
	}
}
