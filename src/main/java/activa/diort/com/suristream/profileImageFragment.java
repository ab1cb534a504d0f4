package activa.diort.com.suristream;

import activa.diort.com.suristream.Models.RecyclerItemClickListener;
import activa.diort.com.suristream.Models.SearchModel;
import activa.diort.com.suristream.Models.profileResults;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Dialog that shows the available profile pictures; picking one updates the profile in {@link MyProfiles}.
 * Use the {@link profileImageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class profileImageFragment extends DialogFragment implements DialogInterface.OnDismissListener  {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    profileResults rr;
    RecyclerView rvPics;
    HorizontalAdapter horizontalAdapter;
    SearchModel sm;
    String jmodel;
    /**
     * The list is kept as JSON in the arguments, and read back from them when the view is
     * created, so every instance shows its own list.
     */
    List<String> pics;
    Button btProf;
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public profileImageFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param pics Picture URLs to choose from.
     * @return A new instance of fragment profileImageFragment.
     */
    public static profileImageFragment newInstance(List<String> pics) {
        profileImageFragment fragment = new profileImageFragment();
        Bundle args = new Bundle();
        Gson gson = new Gson();
        String jmodel=gson.toJson(pics);
        args.putString("pics",jmodel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);
        // enable animations
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return inflater.inflate(R.layout.fragment_profile_img, container);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rvPics = view.findViewById(R.id.rvPic);
        sm = new SearchModel();
        SharedPreferences mPrefs = getActivity().getSharedPreferences(Utility.SharePrefFile,Context.MODE_PRIVATE);

        sm.user = mPrefs.getString("email","no encontrado");
        sm.language  = mPrefs.getInt("profile_language",0);
        sm.profile = mPrefs.getInt("profile_id",0);

        Gson gson = new Gson();
        jmodel=gson.toJson(sm);
        pics = gson.fromJson(getArguments().getString("pics"), new TypeToken<List<String>>(){}.getType());
        horizontalAdapter = new HorizontalAdapter(pics);

        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvPics.setLayoutManager(horizontalLayoutManager);
        rvPics.setAdapter(horizontalAdapter);
        // The host activity must be MyProfiles, otherwise the cast fails. The chosen URL is handed
        // over, then the dialog closes.
        rvPics.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ((MyProfiles)getActivity()).UpdatePic(pics.get(position));

                dismiss();
            }
        }));



    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.MyViewHolder> {

        private List<String> horizontalList;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView ivView;
            public RelativeLayout rlHolder;
            public final View mView;
            public TextView tvTitle;

            public MyViewHolder(View view) {
                super(view);
                mView = view;

                ivView = view.findViewById(R.id.ivView);
                DisplayMetrics displaymetrics = new DisplayMetrics();
                // Each picture is a sixth of the screen width and a quarter of its height in
                // pixels. For example, 1920 by 1080 gives 320 by 270.
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int height = displaymetrics.heightPixels;
                int width = displaymetrics.widthPixels;
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(width/6, height/4);
                ivView.setLayoutParams(rl);

                rlHolder = view.findViewById(R.id.rlHolder);

                view.setClickable(true);
            }


        }
        private SparseBooleanArray selectedItems;

        /**
         * Sets the checked status of the item at a specified position.
         * @param position Position of the item to toggle the selection status for
         */
        public void toggleSelection(int position) {
            if (selectedItems.get(position, false)) {
                selectedItems.delete(position);
            }
            else {
                selectedItems.put(position, true);
            }
            notifyItemChanged(position);
        }

        /**
         * Clears all current selections.
         */
        public void clearSelections() {
            selectedItems.clear();
            notifyDataSetChanged();
        }

        /**
         * Count the selected items.
         * @return Selected items count
         */
        public int getSelectedItemCount() {
            return selectedItems.size();
        }

        public HorizontalAdapter(List<String> horizontalList) {
            this.horizontalList = horizontalList;
        }


        @Override
        public HorizontalAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_result, parent, false);
            return new MyViewHolder(itemView);
        }



        @Override
        public void onBindViewHolder(final HorizontalAdapter.MyViewHolder holder, final int position) {
            final String img = horizontalList.get(position);
            if (position == horizontalList.size() - 1) {
                holder.rlHolder.setTag(this);
            }
            // Enter or D-pad center on a focused row picks that picture, the same as a tap.
            holder.rlHolder.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Enter or D-pad center
                    if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        // Reads this instance's list, which is the same list this adapter was built
                        // from.
                        String img = pics.get(position);

                        ((MyProfiles) getActivity()).UpdatePic(img);

                        dismiss();
                        return true;
                    }
                    return false;
                }
            });

            // Loaded as a still bitmap, with the placeholder shown until the image arrives. The
            // time-based signature gives every bind a new cache key, so a picture changed at the
            // same URL is fetched again.
            Glide.with(getContext()).load(img)
                    .asBitmap()
                    .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.placeholder)
                    .into(holder.ivView);

        }

        @Override
        public int getItemCount() {
            return horizontalList.size();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
