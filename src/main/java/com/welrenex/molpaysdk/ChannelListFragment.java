/*
 * Builds the channel-picking screen entirely in code, fills the shared ChannelContent list from a
 * remote service (or reuses it when already filled), and shows each channel with its logo and
 * title. onCreateView builds the views and, through ensureList, starts on a progress spinner.
 * onViewCreated then loads or reuses the items and calls setListAdapter, which swaps the spinner
 * for the list. Tapping a row marks it as the only selected item. Continue writes that channel
 * into the fragment's argument Bundle and either checks stored card tokens or posts to the payment
 * API, then replaces the screen with the next fragment, handing the same Bundle forward.
 */
package com.welrenex.molpaysdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrenex.molpaysdk.net.ApiType;
import com.welrenex.molpaysdk.net.RestApiImpl;
import com.welrenex.molpaysdk.net.ResultCallback;
import com.welrenex.molpaysdk.ui.Appearance;
import com.welrenex.molpaysdk.ui.ViewUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of payment channels.
 */
public class ChannelListFragment extends Fragment {
    /**
     * Set only through setListAdapter. The click handlers cast its items to ChannelItem and cast
     * the adapter itself to ChannelListAdapter.
     */
    ListAdapter mAdapter;
    ListView mList;
    TextView mEmptyView;
    FrameLayout mListContainer;
    Button btnContinue;
    LinearLayout mProgressContainer;
    /**
     * True while the list container is the visible one and false while the progress spinner is.
     * setListShown returns early when this already matches the requested state.
     */
    boolean mListShown;
    /**
     * Holds the mask name of the selected channel as of the last Continue press.
     */
    String selectedChannel;

    /**
     * The bundle becomes the fragment's arguments. It is read for button colours and secure mode,
     * then written with the chosen channel and passed on to the next fragment.
     */
    public static ChannelListFragment newInstance(Bundle arg) {
        ChannelListFragment fragment = new ChannelListFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Builds a root FrameLayout holding a progress container and a list container; the list
     * container stacks an empty-text view, the list and a bottom Continue button. Any exception
     * during the build makes this return null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            FrameLayout root = new FrameLayout(getActivity());
            // From Lollipop on, the root is padded down by the theme's action bar height so the
            // content starts below the bar. If the attribute does not resolve, the padding stays
            // 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int actionBarHeight = 0;
                TypedValue tv = new TypedValue();
                if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                }
                root.setPadding(0, actionBarHeight, 0, 0);
            }
            root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            root.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

            // ------------------------------------------------------------------

            mProgressContainer = new LinearLayout(getActivity());
            mProgressContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mProgressContainer.setOrientation(LinearLayout.VERTICAL);
            mProgressContainer.setGravity(Gravity.CENTER);
            // Starts hidden. The ensureList call below makes it visible while the channels load.
            mProgressContainer.setVisibility(View.GONE);

            ProgressBar progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleLarge);
            progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mProgressContainer.addView(progressBar);

            root.addView(mProgressContainer);

            // ------------------------------------------------------------------
            mListContainer = new FrameLayout(getActivity());
            mListContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            mEmptyView = new TextView(getActivity());
            mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mEmptyView.setGravity(Gravity.CENTER);

            mListContainer.addView(mEmptyView);

            mList = new ListView(getActivity());
            mList.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            // Selection is also tracked separately in each ChannelItem's flag, which is what
            // Continue reads.
            mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // The 70dp bottom padding leaves room for the Continue button, which sits over the
            // bottom of the same container, so the last row can scroll clear of it.
            ViewUtil.setPadding(mList,"0dp","0dp","0dp","70dp");
            mList.setSelector(Appearance.buttonBackgroundPrimary(getActivity()));
            mListContainer.addView(mList);

            // ------------------------------------------------------------------

            btnContinue = new Button(getActivity());
            FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Bottom gravity inside the list's FrameLayout places the button over the list rather
            // than below it.
            btnParams.gravity = Gravity.BOTTOM;
            mListContainer.addView(btnContinue, btnParams);
            btnContinue.setText("Continue");

            ViewUtil.setMargins(btnContinue, "20dp", "10dp", "20dp", "10dp");


            int normal_color = getArguments().getInt( "mp_button_normal_color");
            int pressed_color = getArguments().getInt( "mp_button_pressed_color");

            // The custom colour pair is used only when both values differ from -1. Otherwise the
            // default button styling applies.
            if(normal_color != -1 && pressed_color != -1)
                ViewUtil.styleAsWelreNexButton(btnContinue,getActivity(),new int[]{normal_color,pressed_color});
            else
                ViewUtil.styleAsWelreNexButton(btnContinue,getActivity());


            root.addView(mListContainer);

            mEmptyView.setText("There is no channels");

            // This call needs mList, mEmptyView and mProgressContainer to exist already. It wires
            // up the empty view and, since no adapter is set yet, switches to the progress
            // spinner.
            ensureList();

            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    onListItemClick((ListView) adapterView, view, i, l);
                }
            });

            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Scans for the first item whose flag is set. If no item is selected, the
                    // press does nothing.
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        ChannelContent.ChannelItem item = (ChannelContent.ChannelItem) mAdapter.getItem(i);
                        if(item.isSelected()) {
                            selectedChannel = item.maskName;
                            // The choice goes into the arguments bundle so the API call and the
                            // next fragment both read it from there.
                            getArguments().putString("mp_channel", selectedChannel);
                            // The same bundle persists across presses, so jscf is removed when
                            // this channel has none. Otherwise a value from an earlier choice
                            // would be carried forward.
                            if(item.jscf != null && !item.jscf.isEmpty())
                                getArguments().putString("jscf",item.jscf);
                            else
                                getArguments().remove("jscf");

                            // Only these two mask names go through the stored-token check. Every
                            // other channel posts to the payment endpoint.
                            if ("credit".equals(selectedChannel) || "credit3".equals(selectedChannel)) {
                                checkToken();
                            } else {
                                Utils.getInstance().showProgress(getActivity());

                                RestApiImpl api = new RestApiImpl(getActivity(),getArguments().getBoolean("mp_secure_mode_enabled"));
                                // On success the response text is stored under WEB_CONTENT, and
                                // WebviewFragment replaces the whole content area. It is put on
                                // the back stack, so Back returns to this list. On failure only
                                // the progress dialog is dismissed and the list stays.
                                api.callToApi(ApiType.B3, "https://www.payments.example/WelreNex/API/mobile_new/index.php", getArguments(), new ResultCallback<Object>() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        Utils.getInstance().dismissProgress();

                                        getArguments().putString(Constants.Params.WEB_CONTENT, result.toString());
                                        getActivity().getFragmentManager().beginTransaction()
                                                .addToBackStack(WebviewFragment.class.getName())
                                                .replace(android.R.id.content, WebviewFragment.newInstance(getArguments()))
                                                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                                                .commit();
                                    }

                                    @Override
                                    public void onFail(Object result) {
                                        Utils.getInstance().dismissProgress();
                                    }
                                });
                            }
                            // Stops at the first selected item, so at most one request is sent per
                            // press.
                            break;
                        }
                    }
                }
            });

            return root;
        }catch (Exception ex) {

        }
        return null;
    }

    /**
     * Runs after onCreateView has built mList, so setListAdapter can attach the adapter
     * immediately.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);


        // Fetches only when the shared list is empty. A later instance shows the already loaded
        // channels without a network call.
        if(ChannelContent.ITEMS.size() == 0) {

            RestApiImpl api = new RestApiImpl(getActivity(),getArguments().getBoolean("mp_secure_mode_enabled"));
            api.callToApi(ApiType.GET_CHANNELS, "https://www.payments.example/WelreNex/API/InternalUsed/index.php?mod=mobile&opt=Payment/GetAvailableChannelById", getArguments(), new ResultCallback<Object>() {
                @Override
                public void onSuccess(Object result) {
                    try {
                        JSONObject json = new JSONObject(result.toString());

                            // Cleared before refilling so that a repeated fetch does not duplicate
                            // entries.
                            ChannelContent.ITEMS.clear();
                            JSONArray channels = json.getJSONArray("result");
                            for (int i = 0; i < channels.length(); i++) {
                                JSONObject channel = channels.getJSONObject(i);
                                String title = channel.getString("title");
                                String maskName = channel.getString("maskname");
                                String logoUrl = channel.getString("logo_url");
                                // Stays "0" when minAmt is missing or JSON null, since isNull is
                                // true in both cases.
                                String minAmt = "0";
                                if (!channel.isNull("minAmt"))
                                    minAmt = channel.getString("minAmt");

                                // Kept as the JSON text of the array, for example [1,2] gives
                                // "[1,2]". It is an empty string when absent, and an empty value
                                // makes Continue drop jscf from the arguments.
                                String jscf = channel.has("jscf") ? channel.getJSONArray("jscf").toString() : "";

                                // Every loaded channel starts unselected, so Continue does nothing
                                // until a row is tapped.
                                ChannelContent.addItem(new ChannelContent.ChannelItem(title, logoUrl, maskName, minAmt, jscf,false));
                            }

                            // Reaches setListAdapter while the spinner is showing, which is what
                            // makes the list appear.
                            setListAdapter(new ChannelListAdapter(ChannelContent.ITEMS));

                    }catch (Exception ex) {
                        // A channel the list cannot read: nothing half-read is kept, and the
                        // failure is shown as a failed call's is.
                        ChannelContent.ITEMS.clear();
                        onFail(result);
                    }
                }

                @Override
                public void onFail(Object result) {
                    // Back was pressed while the list loaded: this screen is gone.
                    if (getActivity() == null) return;
                    // These defaults are shown whenever the body is not JSON or its status is
                    // true.
                    String title = "Error";
                    String msg = "Something went wrong, Please try again later";
                    try {
                        JSONObject json = new JSONObject(result.toString());
                        // For example, {"status":false,"result":{"code":"E1","message":"Bad"}}
                        // yields the title "Error E1" and the message "Bad".
                        if(!json.getBoolean("status")) {
                            json = json.getJSONObject("result");
                            title += " " + json.getString("code");
                            msg = json.getString("message");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Dismissing the alert ends the whole activity with RESULT_CANCELED instead of
                    // leaving the user on an empty list.
                    Utils.getInstance().showAlert(getActivity(), title, msg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            getActivity().setResult(Activity.RESULT_CANCELED);
                            getActivity().finish();
                        }
                    });
                }
            });

        }else {

            // Attaching the shared items here also swaps the spinner for the list.
            setListAdapter(new ChannelListAdapter(ChannelContent.ITEMS));

        }
    }

    /**
     * Attaches the empty view and marks the list as shown. It then either re-applies an adapter
     * already held, through setListAdapter, or flips to the spinner. Since mListShown is set true
     * first, setListShown(false, false) sees a change and actually shows the spinner.
     */
    public void ensureList() {

        if (mEmptyView != null) {
            mList.setEmptyView(mEmptyView);
        }
        mListShown = true;
        if (mAdapter != null) {
            // mAdapter is cleared first so setListAdapter attaches the held adapter to the current
            // mList.
            ListAdapter adapter = mAdapter;
            mAdapter = null;
            setListAdapter(adapter);
        } else {
            // We are starting without an adapter, so assume we won't
            // have our data right away and start with the progress indicator.
            if (mProgressContainer != null) {
                setListShown(false, false);
            }
         }
    }

    /**
     * The adapter is kept even when mList does not exist yet, so ensureList can attach it later.
     */
    public void setListAdapter(ListAdapter adapter) {
        boolean hadAdapter = mAdapter != null;
        mAdapter = adapter;
        if (mList != null) {
            mList.setAdapter(adapter);
            // Trace: ensureList leaves mListShown false with no adapter, so the first call here
            // calls setListShown(true, …). It fades only if the view is already attached to a
            // window. Later calls skip this because hadAdapter is true.
            if (!mListShown && !hadAdapter) {
                // The list was hidden, and previously didn't have an
                // adapter.  It is now time to show it.
                setListShown(true, getView().getWindowToken() != null);
            }
        }
    }

    /**
     * Switches between the spinner and the list container, optionally cross-fading them.
     */
    private void setListShown(boolean shown, boolean animate) {

        // The progress container only exists after onCreateView, and without it there is nothing
        // to toggle.
        if (mProgressContainer == null) {
            throw new IllegalStateException("Can't be used with a custom content view");
        }
        // Calls with no change return here, so no animation restarts.
        if (mListShown == shown) {
            return;
        }
        mListShown = shown;
        if (shown) {
            // The spinner fades out while the list fades in. Without animation, any running
            // animation is cleared so the visibility change shows at once.
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_out));
                mListContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_in));
            } else {
                mProgressContainer.clearAnimation();
                mListContainer.clearAnimation();
            }
            mProgressContainer.setVisibility(View.GONE);
            mListContainer.setVisibility(View.VISIBLE);
        } else {
            // This is the mirror of the branch above: the spinner fades in and the list fades out.
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_in));
                mListContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        android.R.anim.fade_out));
            } else {
                mProgressContainer.clearAnimation();
                mListContainer.clearAnimation();
            }
            mProgressContainer.setVisibility(View.VISIBLE);
            mListContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Clears every item's flag and then sets only the clicked one, so after a click exactly one
     * channel is selected. notifyDataSetChanged redraws the rows so the grey highlight follows the
     * flag.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            ((ChannelContent.ChannelItem)mAdapter.getItem(i)).setSelected(false);
        }
        ((ChannelContent.ChannelItem)mAdapter.getItem(position)).setSelected(true);

        ((ChannelListAdapter)mAdapter).notifyDataSetChanged();
    }

    /**
     * Secure mode defaults to false here when the key is absent. The call is sent with the same
     * argument bundle that holds the chosen credit channel.
     */
    public void checkToken() {
        RestApiImpl api = new RestApiImpl(getActivity(),getArguments().getBoolean("mp_secure_mode_enabled",false));
        api.callToApi(ApiType.CHECK_TOKEN, "https://www.payments.example/WelreNex/API/chips/index.php", getArguments(), new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                // As with the list: Back was pressed while the check ran.
                if (getActivity() == null) return;
                // A body that is not JSON, or that lacks a result array, lands in the catch and
                // goes to the no-token screen, the same as a failed call.
                try {
                    JSONObject res = new JSONObject(result.toString());
                    JSONArray results = res.getJSONArray("result");
                    // A non-empty result list opens CreditCardFragment with the whole response
                    // text under CC_LIST. An empty list opens CreditCardNoTokenFragment.
                    if (results.length() > 0) {
                        Bundle args = getArguments();
                        args.putString(Constants.Params.CC_LIST, result.toString());
                        getActivity().getFragmentManager().beginTransaction()
                                .addToBackStack(CreditCardFragment.class.getSimpleName())
                                .replace(android.R.id.content, CreditCardFragment.newInstance(args))
                                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                                .commit();
                    } else {
                        getActivity().getFragmentManager().beginTransaction()
                                .addToBackStack(CreditCardNoTokenFragment.class.getSimpleName())
                                .replace(android.R.id.content, CreditCardNoTokenFragment.newInstance(getArguments()))
                                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                                .commit();
                    }
                } catch (JSONException e) {
                    //do the payment using credit card directly
                    getActivity().getFragmentManager().beginTransaction()
                            .addToBackStack(CreditCardNoTokenFragment.class.getSimpleName())
                            .replace(android.R.id.content, CreditCardNoTokenFragment.newInstance(getArguments()))
                            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                            .commit();
                }

            }

            @Override
            public void onFail(Object result) {
                if (getActivity() == null) return;
                //do the payment using credit card directly
                getActivity().getFragmentManager().beginTransaction()
                        .addToBackStack(CreditCardNoTokenFragment.class.getSimpleName())
                        .replace(android.R.id.content, CreditCardNoTokenFragment.newInstance(getArguments()))
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .commit();


            }
        });
    }


    /**
     * Renders each ChannelItem as a row with the logo on the left and the title on the right, and
     * reuses recycled row views through a ViewHolder stored as the tag.
     */
    class ChannelListAdapter extends BaseAdapter {
        List<ChannelContent.ChannelItem> channelItems;
        private final DisplayImageOptions options;

        ChannelListAdapter(List<ChannelContent.ChannelItem> channels) {
            this.channelItems = channels;

            // Logos are cached in memory and honour EXIF orientation. RGB_565 uses 2 bytes per
            // pixel instead of 4, which halves bitmap memory.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        @Override
        public int getCount() {
            // A null list is treated as empty rather than counted.
            return channelItems != null ? channelItems.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return channelItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is simply the position, since items carry no id of their own.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            try {
                ViewHolder holder;
                // A row is built only when no recycled view is supplied. Otherwise its children
                // come back from the tag.
                if (view == null) {
                    holder = new ViewHolder();
                    view = new LinearLayout(viewGroup.getContext());
                    view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

                    holder.itemView = view;

                    // The minimum row height equals the theme's action bar size. The TypedArray is
                    // recycled as soon as the value is read.
                    TypedArray actionbarSizeTypedArray = getActivity().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
                    int actionBarSize = (int) actionbarSizeTypedArray.getDimension(0, 0);
                    actionbarSizeTypedArray.recycle();

                    holder.itemView.setMinimumHeight(actionBarSize);

                    holder.image = new ImageView(getActivity());
                    // A zero width with weights 1 and 2 splits the row 1:2. For example, a 300px
                    // row gives 100px to the logo and 200px to the title.
                    LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                    imageParams.gravity = Gravity.CENTER;
                    holder.image.setLayoutParams(imageParams);
                    ((LinearLayout) view).addView(holder.image);

                    holder.text = new TextView(viewGroup.getContext());
                    LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2f);
                    textParams.gravity = Gravity.CENTER;
                    holder.text.setLayoutParams(textParams);
                    holder.text.setTextColor(Appearance.TEXT_COLOR_LIGHT);
                    // Long titles wrap to two lines at most, and the rest is cut off with an
                    // ellipsis.
                    holder.text.setMaxLines(2);
                    holder.text.setEllipsize(TextUtils.TruncateAt.END);
                    holder.text.setTextSize(18);
                    ((LinearLayout) view).addView(holder.text);

                    view.setTag(holder);
                }else {
                    holder = (ViewHolder)view.getTag();
                }

                ChannelContent.ChannelItem channel = channelItems.get(i);
                holder.text.setText(channel.title);


                // The logo is fetched by the channel's url with the shared options on every bind,
                // so a recycled row shows its new channel's logo.
                ImageLoader.getInstance().displayImage(channel.url, holder.image, options);

                // The background is set on every bind because a recycled row would otherwise keep
                // the previous row's colour.
                if (channel.isSelected())
                    holder.itemView.setBackgroundColor(Color.LTGRAY);
                else
                    holder.itemView.setBackgroundColor(Color.WHITE);

                holder.text.setTag(channel);
            }catch(Exception ex){

            }

            return view;
        }

        /**
         * Caches a row's child views so recycled rows skip building their layout again.
         */
        private class ViewHolder {
            ImageView image;
            TextView text;
            View itemView;
        }
    }
}
