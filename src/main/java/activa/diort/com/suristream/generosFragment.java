/*
 * Shows a dialog that lists the genres the server returns for the stored user and profile
 * language, one focusable text entry per genre. When the view is created, the fields sm and jmodel
 * are filled from shared preferences, and then a SearchGenres task posts jmodel in the background.
 * On the UI thread, the task parses the reply into rr and adds one TextView per genre to the
 * GenParent grid. Choosing an entry shows the progress bar and starts MainActivity with the genre
 * id under "categoria" and the name under "scategoria", clearing activities above it. The two
 * adapter classes read genres by position, from rr or from their own list.
 */
package activa.diort.com.suristream;

import activa.diort.com.suristream.Models.SearchModel;
import activa.diort.com.suristream.Models.genero;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ssl.StrictHostnameVerifier;

/**
 * Dialog that loads the genres from the server and shows one selectable entry per genre.
 * Use the {@link generosFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class generosFragment extends DialogFragment implements DialogInterface.OnDismissListener  {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Holds the genres parsed from the server reply. It stays null until onPostExecute parses a
     * response, so anything that reads it by position must run after that.
     */
    List<genero> rr;
    RecyclerView rvPics;
    textAdapter tAdapter;
    VerticalAdapter verticalAdapter;
    /**
     * Request model built in onViewCreated from shared preferences. Its user and language also go
     * into the query string in doInBackground.
     */
    SearchModel sm;
    /**
     * JSON form of sm, sent as the POST body. It is set before the task starts, so the background
     * thread reads a finished value.
     */
    String jmodel;
    static int  sPos=-1;
    GridView gv;
    Boolean blFirst=true;
    RelativeLayout rlProf;
    /**
     * Shown while the genres load and again when an entry starts MainActivity.
     */
    ProgressBar pbar;
    private String mParam1;
    private String mParam2;

    /**
     * Stays null unless assigned elsewhere; onButtonPressed checks it before calling.
     */
    private OnFragmentInteractionListener mListener;

    public generosFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param title Title stored in the arguments.
     * @return A new instance of fragment generosFragment.
     */
    public static generosFragment newInstance(String title) {
        // The title goes into the arguments bundle under "title", which survives when the system
        // recreates the fragment.
        generosFragment fragment = new generosFragment();
        Bundle args = new Bundle();
        args.putString("title",title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return inflater.inflate(R.layout.fragment_generos, container);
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
        // Clearing these two window flags lets the dialog take key focus and use the input method,
        // so D-pad and keyboard input can reach the genre entries.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        pbar = view.findViewById(R.id.pbar);
        rvPics = view.findViewById(R.id.rvPic);
        rlProf = view.findViewById(R.id.rlProf);
        gv = view.findViewById(R.id.gvGen);
        sm = new SearchModel();
        SharedPreferences mPrefs = getActivity().getSharedPreferences(Utility.SharePrefFile,Context.MODE_PRIVATE);

        // Missing preferences fall back to "no encontrado" for the email and 0 for language and
        // profile, and these defaults are sent to the server unchanged.
        sm.user = mPrefs.getString("email","no encontrado");
        sm.language  = mPrefs.getInt("profile_language",0);
        sm.profile = mPrefs.getInt("profile_id",0);

        Gson gson = new Gson();
        jmodel=gson.toJson(sm);

        // Must come after sm, jmodel and pbar are assigned, because onPreExecute and
        // doInBackground read them.
        new SearchGenres().execute();

    }

    /**
     * Forwards the uri to the listener when one is set; otherwise it does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Fetches the genre list as one string, or null when any step fails. onPostExecute turns that
     * string into grid entries on the UI thread.
     */
    class SearchGenres extends AsyncTask<Void, Void, String> {

        private Exception exception;

        protected void onPreExecute() {
            pbar.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(Void... urls) {

            try {

                URL url = new URL(Utility.UrlHttps + "content/getGeneros?user="+Uri.encode(sm.user)+"&languaje="+sm.language);

                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                Utility.setJellyBeanAuth(urlConnection);
                // These two settings come after setJellyBeanAuth, so they are the socket factory
                // and hostname verifier in effect when the connection opens.
                urlConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
                urlConnection.setHostnameVerifier(new StrictHostnameVerifier());
                // Output must be enabled before getOutputStream can be used to send the JSON body
                // with the POST.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                Log.d("doInBackground(Request)", jmodel);
                try {

                    // Writing and closing the body sends the request. That has to finish before
                    // getInputStream reads the reply.
                    OutputStreamWriter out = new OutputStreamWriter(urlConnection.getOutputStream());
                    out.write(jmodel); // here i sent the parameter. ^_^
                    out.flush();
                    out.close();

                    InputStream in = urlConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                    StringBuilder builder = new StringBuilder();
                    String aux = "";

                    // readLine drops line breaks, so a multi-line JSON reply is joined into one
                    // string, which Gson still parses.
                    while ((aux = reader.readLine()) != null) {
                        builder.append(aux);
                    }
                    Log.d("doInBackground(Resp)", builder.toString());
                    return builder.toString();
                } catch(Exception e){
                    Log.e("ERROR", e.getMessage(), e);
                    return null;
                }
                finally {
                    urlConnection.disconnect();
                }

            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        /**
         * Runs on the UI thread, so it may touch the views directly. A dialog closed meanwhile is
         * left as it is.
         */
        protected void onPostExecute(String response) {
            if (!isAdded()) {
                return;
            }
            // Hidden before the null check, so the spinner disappears on both the error path and
            // the success path.
            pbar.setVisibility(View.GONE);
            // Null is the result of either catch in doInBackground.
            if(response == null) {
                Toast.makeText(getActivity(),getString(R.string.error_com),Toast.LENGTH_LONG).show();
                return;
            }
            Log.i("INFO", response);
            try {
                // The anonymous TypeToken subclass keeps the element type genero, which erasure
                // would otherwise lose, so Gson builds genero objects rather than maps.
                Type listType = new TypeToken<ArrayList<genero>>(){}.getType();

                // A response that does not parse into a list of genres throws, and the catch at
                // the end shows error_com. In that case no entries are added.
                rr= new Gson().fromJson(response,listType);
                // Entries are added straight to this GridLayout from the inflated view, not
                // through textAdapter or VerticalAdapter.
                GridLayout ll = getView().findViewById(R.id.GenParent);

                // An empty JSON array adds no entries and shows no message. A literal JSON null
                // leaves rr null, so rr.size() throws and the catch shows error_com.
                for (int ir=0;ir<rr.size();ir++) {
                    // Each entry's listeners capture this final genre rather than an index, so
                    // they stay correct whatever rr holds later.
                    final genero gen = rr.get(ir);
                    final TextView tvGen = new TextView(getContext());
                    tvGen.setTextColor(ContextCompat.getColor(getActivity(), R.color.textoBlanco));
                    tvGen.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tvGen.setText(rr.get(ir).Genero);

                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    // setMargins takes pixels, so each entry gets 10 px on every side regardless
                    // of screen density.
                    params.setMargins(10,10,10,10);
                    tvGen.setLayoutParams(params);

                    // A view that is focusable in touch mode takes focus on the first tap instead
                    // of clicking. The touch listener below reacts when that tap is lifted.
                    tvGen.setFocusable(true);
                    tvGen.setFocusableInTouchMode(true);
                    tvGen.setBackground(getResources().getDrawable(R.drawable.layout_selector));

                    tvGen.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            // With CLEAR_TOP, if MainActivity is already in the task, the
                            // activities above it are removed rather than another copy being
                            // stacked on top.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Only the progress bar is shown; the dialog stays open while
                            // MainActivity starts.
                            pbar.setVisibility(View.VISIBLE);
                            intent.putExtra("categoria", gen.id);
                            intent.putExtra("scategoria", gen.Genero);
                            startActivity(intent);

                        }
                    });

                    // Trace of a tap on an unfocused entry: at ACTION_UP it is not yet focused, so
                    // this listener starts MainActivity itself, and the view's own handling then
                    // gives it focus. A tap on the already focused entry returns false here and is
                    // handled by the click listener.
                    tvGen.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // A focused entry clicks, and the click listener above starts it.
                            if (event.getAction() != MotionEvent.ACTION_UP || v.isFocused()) {
                                return false;
                            }

                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            pbar.setVisibility(View.VISIBLE);
                            intent.putExtra("categoria", gen.id);
                            intent.putExtra("scategoria", gen.Genero);
                            startActivity(intent);

                            // Returning false lets the view's default touch handling run, which is
                            // what gives an unfocused entry focus.
                            return false;
                        }
                    });

                    // Entries are laid out in list order using the column and row settings of
                    // GenParent.
                    ll.addView(tvGen);


                }

                gv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            } catch (Exception e) {
                Log.i("ERROR",e.getMessage(),e);
                Toast.makeText(getActivity(),getString(R.string.error_com),Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Builds one TextView per position of rr for an AdapterView, with click, touch and key
     * listeners that each start MainActivity with the genre at that position.
     */
    public class textAdapter extends BaseAdapter {
        private Context mContext;

        public textAdapter(Context c) {
            mContext = c;
        }


        public int getCount() {
            // Requires rr to be loaded; the count follows the list's current size.
            return rr.size();
        }

        /**
         * Returns null and id 0 for every position, so callers can reach the genre only through
         * rr.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        // create a new TextView for each item referenced by the Adapter
        public View getView(final int pos, View convertView, ViewGroup parent) {
            TextView tvGen = null;
            // A recycled convertView may have shown another position, so every attribute and
            // listener below is set again.
            if (convertView == null) {
                tvGen = new TextView(mContext);
            } else {
                tvGen = (TextView) convertView;
            }

            tvGen.setTextColor(ContextCompat.getColor(getActivity(), R.color.textoBlanco));
            tvGen.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tvGen.setText(rr.get(pos).Genero);
            tvGen.setFocusable(true);
            tvGen.setFocusableInTouchMode(true);
            tvGen.setBackground(getResources().getDrawable(R.drawable.layout_selector));
            // pos is final, so each listener reads rr at the position this view was bound to.
            tvGen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    genero aux = rr.get(pos);

                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    pbar.setVisibility(View.VISIBLE);
                    intent.putExtra("categoria", aux.id);
                    intent.putExtra("scategoria", aux.Genero);
                    startActivity(intent);
                }
            });

            tvGen.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    genero aux = rr.get(pos);

                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    pbar.setVisibility(View.VISIBLE);
                    intent.putExtra("categoria", aux.id);
                    intent.putExtra("scategoria", aux.Genero);
                    startActivity(intent);

                    return false;
                }
            });
            tvGen.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Enter or D-pad center
                    if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        genero aux = rr.get(pos);

                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        pbar.setVisibility(View.VISIBLE);
                        intent.putExtra("categoria", aux.id);
                        intent.putExtra("scategoria", aux.Genero);
                        startActivity(intent);
                        return true;
                    }
                    return false;
                }
            });
            return tvGen;
        }

    }

    /**
     * Binds genre names from the list it is given into generos_result rows. Its key handler reads
     * rr, so that list must hold the same genres in the same order as rr.
     */
    public class VerticalAdapter extends RecyclerView.Adapter<VerticalAdapter.MyViewHolder> {

        private List<genero> horizontalList;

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
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                tvTitle = view.findViewById(R.id.tvTitle);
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
            // A position is either stored as true or absent, so the array's size equals the number
            // of selected items. For example, toggling position 3 twice leaves it empty again.
            if (selectedItems.get(position, false)) {
                selectedItems.delete(position);
            }
            else {
                selectedItems.put(position, true);
            }
            // Only the toggled row is rebound so that it can redraw its selection state.
            notifyItemChanged(position);
        }

        /**
         * Clears all current selections.
         */
        public void clearSelections() {
            selectedItems.clear();
            // Rebinds every row, because any of them may have been selected before the clear.
            notifyDataSetChanged();
        }

        /**
         * Count the selected items.
         * @return Selected items count
         */
        public int getSelectedItemCount() {
            return selectedItems.size();
        }

        public VerticalAdapter(List<genero> horizontalList) {
            this.horizontalList = horizontalList;
        }


        @Override
        public VerticalAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.generos_result, parent, false);
            return new MyViewHolder(itemView);
        }



        @Override
        public void onBindViewHolder(final VerticalAdapter.MyViewHolder holder, final int position) {
            genero rs = horizontalList.get(position);
            if (position == horizontalList.size() - 1) {
                holder.rlHolder.setTag(this);
            }

            holder.tvTitle.setText(rs.Genero);
            holder.tvTitle.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Enter or D-pad center
                    if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        // Reads rr at the bound position rather than horizontalList; position is
                        // final, so it is fixed when this row was bound.
                        genero aux = rr.get(position);

                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        pbar.setVisibility(View.VISIBLE);
                        intent.putExtra("categoria", aux.id);
                        intent.putExtra("scategoria", aux.Genero);
                        startActivity(intent);
                        return true;
                    }
                    return false;
                }
            });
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
        /**
         * Receives the uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
