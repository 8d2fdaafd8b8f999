/*
 * A builder-driven dialog with an optional title, message, progress bar, item list and up to two
 * buttons, all present in one layout and shown or hidden for each use. Builder setters only fill a
 * Params holder. create builds a MessageDialog, whose constructor inflates the layout and caches
 * its views, and then Params.apply copies each setting onto those views. Buttons and list rows
 * call their listener and then dismiss the dialog. setProgress can be called afterwards to update
 * a dialog built with the progress area shown.
 */
package com.taltevik.b2c.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltevik.b2c.R;

public class MessageDialog extends Dialog {
    private LinearLayout titleArea;
    private TextView titleView;
    private LinearLayout contentArea;
    private TextView contentView;
    private LinearLayout progressArea;
    private ProgressBar progressBar;
    private TextView progressPercent;
    private ListView listView;
    private Button positiveButton;
    private Button negativeButton;
    /**
     * Separator between the two buttons, shown only when both have text.
     */
    private View dividerView;

    /**
     * Creates the dialog and looks up its views.
     *
     * @param context
     */
    public MessageDialog(Context context) {
        // The content is set in the constructor, so the cached views exist before Params.apply
        // runs.
        super(context, R.style.common_dialog);
        setContentView(R.layout.view_common_dialog);
        titleArea = (LinearLayout) this.findViewById(R.id.areaTitle);
        titleView = (TextView) this.findViewById(R.id.txtTitle);
        contentArea = (LinearLayout) this.findViewById(R.id.areaContent);
        contentView = (TextView) this.findViewById(R.id.txtContentText);
        progressArea = (LinearLayout) this.findViewById(R.id.areaContentProgress);
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        progressPercent = (TextView) this.findViewById(R.id.txtProgressPercent);
        listView = (ListView) this.findViewById(R.id.listView);
        positiveButton = (Button) this.findViewById(R.id.btnPositive);
        negativeButton = (Button) this.findViewById(R.id.btnNegative);
        dividerView = this.findViewById(R.id.viewDivideLine);
    }

    /**
     * Updates the bar and the label together; 42 gives the label "42%". The area is visible only
     * if the builder enabled it.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        progressPercent.setText(progress + "%");
    }

    /**
     * Holds the builder's settings; a null field means the matching part is hidden or left as laid
     * out.
     */
    private static class Params {
        CharSequence title;

        CharSequence message;

        CharSequence positiveText;

        CharSequence negativeText;

        DialogInterface.OnClickListener itemsListener;

        public ListAdapter adapter;

        OnClickListener positiveListener;

        OnClickListener negativeListener;

        OnCancelListener cancelListener;

        /**
         * Boxed so that null can mean keeping the layout's own height.
         */
        Integer height;

        boolean showProgress = false;

        boolean cancelable = true;

        boolean canceledOnTouchOutside = true;

        public final Context context;

        /**
         * Used only to inflate rows for the string-item list.
         */
        LayoutInflater inflater;


        /**
         * Shown through a generated adapter unless an adapter was also supplied.
         */
        CharSequence[] items;


        /**
         * Creates the parameters holder with the given <code>Context</code>.
         */
        Params(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Apply the arguments to the alert message.
         *
         * @param dialog The MessageDialog to put the arguments to.
         */
        void apply(final MessageDialog dialog) {

            if(height != null)
            {
                // Writes into the existing layout params and sets them back so a new layout pass
                // picks up the change; the value is in pixels.
                dialog.contentArea.getLayoutParams().height = height;
                dialog.contentArea.setLayoutParams(dialog.contentArea.getLayoutParams());
            }
            // A null title hides the whole title area, not just the text.
            if (title != null) {
                dialog.titleArea.setVisibility(View.VISIBLE);
                dialog.titleView.setText(this.title);
            } else {
                dialog.titleArea.setVisibility(View.GONE);
            }

            if (message != null) {
                dialog.contentView.setText(this.message);
                dialog.contentView.setVisibility(View.VISIBLE);
                // The listener stays registered and runs before each draw, when the line count is
                // known. A one-line message is centered, and longer ones keep the layout's
                // gravity. Returning true lets the draw proceed.
                dialog.contentView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (dialog.contentView.getLineCount() == 1) {
                            dialog.contentView.setGravity(Gravity.CENTER);
                        }
                        return true;
                    }
                });

            } else {
                dialog.contentView.setVisibility(View.GONE);
            }

            if (this.showProgress) {
                dialog.progressArea.setVisibility(View.VISIBLE);
            } else {
                dialog.progressArea.setVisibility(View.GONE);
            }

            // Either source shows the list, and setupListView prefers the adapter when both are
            // set.
            if (this.items != null || this.adapter != null) {
                setupListView(dialog);
                dialog.listView.setVisibility(View.VISIBLE);
            } else {
                dialog.listView.setVisibility(View.GONE);
            }

            // Both buttons always get a handler that calls the listener, if any, with the matching
            // BUTTON_ constant and then dismisses, so a button with a null listener still closes
            // the dialog.
            dialog.positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }

                    dialog.dismiss();
                }
            });

            dialog.negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }

                    dialog.dismiss();
                }
            });

            // At most one of these three blocks runs. A lone button gets the single-button
            // background, and the divider and the other button are hidden; with both buttons, left
            // and right backgrounds are used. With neither text set, button visibility stays as in
            // the layout.
            if (this.positiveText != null && this.negativeText == null) {
                dialog.dividerView.setVisibility(View.GONE);

                dialog.positiveButton.setVisibility(View.VISIBLE);
                dialog.positiveButton.setText(this.positiveText);
                dialog.positiveButton.setBackgroundResource(R.drawable.selector_common_dailog_btn_m);

                dialog.negativeButton.setVisibility(View.GONE);

            }
            if (this.positiveText == null && this.negativeText != null) {
                dialog.dividerView.setVisibility(View.GONE);

                dialog.negativeButton.setVisibility(View.VISIBLE);
                dialog.negativeButton.setText(this.negativeText);
                dialog.negativeButton.setBackgroundResource(R.drawable.selector_common_dailog_btn_m);

                dialog.positiveButton.setVisibility(View.GONE);
            }
            if (this.positiveText != null && this.negativeText != null) {
                dialog.dividerView.setVisibility(View.VISIBLE);

                dialog.positiveButton.setVisibility(View.VISIBLE);
                dialog.positiveButton.setText(this.positiveText);
                dialog.positiveButton.setBackgroundResource(R.drawable.selector_common_dailog_btn_r);

                dialog.negativeButton.setVisibility(View.VISIBLE);
                dialog.negativeButton.setText(this.negativeText);
                dialog.negativeButton.setBackgroundResource(R.drawable.selector_common_dailog_btn_l);
            }

            // Dialog.setCanceledOnTouchOutside(true) also turns cancelable on, so it goes first and
            // setCancelable(false) then holds for back press and outside touch alike.
            dialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
            dialog.setCancelable(this.cancelable);
            // A null cancel listener leaves any listener already on the dialog in place.
            if(null != cancelListener){
            	dialog.setOnCancelListener(cancelListener);
            }
        }

        /**
         * When no adapter was given, builds a string adapter from items and stores it in adapter,
         * so later create calls on the same builder reuse it.
         */
        private void setupListView(final MessageDialog dialog) {
            final ListView listView = dialog.listView;
            if (adapter == null) {
                adapter = new BaseAdapter() {
                    @Override
                    public View getView(int position, View convertView,
                            ViewGroup parent) {
                        ItemHolder holder;
                        // Inflates each row once and keeps its TextView in a tag holder, which
                        // recycled rows then reuse.
                        if (convertView == null) {
                            convertView = inflater.inflate(
                                    R.layout.view_common_dialog_item, parent,
                                    false);
                            holder = new ItemHolder();
                            holder.textView = (TextView) convertView
                                    .findViewById(R.id.txtItem);
                            convertView.setTag(holder);
                        } else {
                            holder = (ItemHolder) convertView.getTag();
                        }
                        // Null entries skip setText.
                        if (items[position] != null) {
                            holder.textView.setText(items[position]);
                        }
                        return convertView;
                    }

                    @Override
                    public long getItemId(int position) {
                        return position;
                    }

                    @Override
                    public Object getItem(int position) {
                        return items[position];
                    }

                    @Override
                    public int getCount() {
                        // The count comes from items, and this adapter is built only when items is
                        // non-null, as apply ensures.
                        return items.length;
                    }

                    class ItemHolder {
                        TextView textView;
                    }
                };
            }
            listView.setAdapter(adapter);
            // Without a listener no item click handler is set, so tapping a row neither reports
            // nor dismisses.
            if (itemsListener != null) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        // Passes the row position as the which argument, then dismisses.
                        itemsListener.onClick(dialog, position);
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Builder class for MessageDialog
     */
    public static class Builder{

        /**
         * Every setter writes here and returns this for chaining.
         */
        private final Params params;

        /**
         * Constructor using a context for this builder and the
         * <code>MessageDialog</code> it creates.
         */
        public Builder(Context context) {
            params = new Params(context);
        }


        public Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        /**
         * Resource overloads resolve through Context.getText, which keeps styled text.
         */
        public Builder setTitle(int titleId) {
            params.title = params.context.getText(titleId);
            return this;
        }

        public Builder setMessage(int messageId) {
            params.message = params.context.getText(messageId);
            return this;
        }

        /**
         * Shares itemsListener with setAdapter, so the later call's listener wins; if both items
         * and an adapter are set, the adapter is shown.
         */
        public Builder setItems(int itemsId, final DialogInterface.OnClickListener listener) {
            params.items = params.context.getResources().getTextArray(itemsId);
            params.itemsListener = listener;
            return this;
        }

        public Builder setAdapter(final ListAdapter adapter, final DialogInterface.OnClickListener listener) {
            params.adapter = adapter;
            params.itemsListener = listener;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        public Builder setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
            return setPositiveButton(params.context.getText(textId), listener);
        }


        public Builder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            params.positiveText = text;
            params.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
            return setNegativeButton(params.context.getText(textId), listener);
        }


        public Builder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
            params.negativeText = text;
            params.negativeListener = listener;
            return this;
        }


        /**
         * Controls only the visibility of the progress area; the value comes from setProgress.
         */
        public Builder setShowProgress(boolean isShow) {
            params.showProgress = isShow;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            params.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Sets the callback that will be called if the dialog is canceled.
         *
         * @see #setCancelable(boolean)
         *
         * @param onCancelListener The {@link android.content.DialogInterface.OnCancelListener} to use.
         * @return This builder.
         */
        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            params.cancelListener = onCancelListener;
            return this;
        }

        /**
         * Pixels for the content area's layout height; null keeps the layout's value.
         */
        public Builder setHeight(Integer height) {
            params.height = height;
            return this;
        }


        /**
         * Creates a {@link MessageDialog} with the arguments supplied to this builder. It does not
         * {@link Dialog#show()} the dialog. This allows the user to do any extra processing
         * before displaying the dialog. Use {@link #show()} if you don't have any other processing
         * to do and want this to be created and displayed.
         */
        public  MessageDialog create() {
            // Each call builds a new dialog from the same Params, so one builder can produce
            // several dialogs.
            MessageDialog dialog = new MessageDialog(params.context);
            params.apply(dialog);
            return dialog;
        }


        /**
         * Creates a {@link MessageDialog} with the arguments supplied to this builder and
         * {@link Dialog#show()}'s the dialog.
         *
         * @return A {@link MessageDialog} created from the Builder.
         */
        public MessageDialog show() {
            // Returns the shown dialog so the caller can later update progress or dismiss it.
            MessageDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
