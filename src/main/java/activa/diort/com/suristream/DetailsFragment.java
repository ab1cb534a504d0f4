/*
 * Shows a full-screen dialog with the details of one content item and lets the user start its
 * playback. newInstance stores the id under "contenido". onViewCreated reads that id, wires the
 * views, builds a SearchModel from the stored user, language and profile, and starts
 * SearchDetails. SearchDetails posts that model to content/Details and fills the title, synopsis,
 * rating, year, duration, director, genres and image from the reply. Clicking the image or its
 * container, or pressing Enter on the container, hands the id to MainActivity's SearchUrlMethod,
 * and xClose removes the dialog.
 */
package activa.diort.com.suristream;

import activa.diort.com.suristream.Models.SearchModel;
import activa.diort.com.suristream.Models.UserHomeResultDetail;
import activa.diort.com.suristream.Models.profileResults;
import activa.diort.com.suristream.Models.urlResult;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DetailsFragment extends DialogFragment implements DialogInterface.OnDismissListener  {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    TextView tvTitle,tvTituloOrg,tvSinopsis,tvYear,tvDur,tvYearDur,tvDirector,tvGenero,xClose;
    RatingBar rbStars;
    ProgressBar pbar;
    ImageView ivImage,ivPlay;
    RelativeLayout rlImage;
    LinearLayout llBase;
    boolean blFirstNav=true;
    SearchModel sm;
    profileResults rr;
    String jmodel;

    /**
     * Static, so it is shared by all instances: onViewCreated sets it from the "contenido"
     * argument, and the request and every click handler read it.
     */
    private static int idContent;

    MainActivity ma;
    urlResult uResult;

    private OnFragmentInteractionListener mListener;

    public DetailsFragment() {

    }

    /**
     * The id must go in the arguments because onViewCreated reads it from there, and arguments are
     * kept when the fragment is recreated.
     */
    public static DetailsFragment newInstance(int content) {
        DetailsFragment fragment = new DetailsFragment();
        Bundle args = new Bundle();
        args.putInt("contenido", content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // The no-title feature is requested on the window before the layout is inflated, since
        // requestFeature must come before content is added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v =  inflater.inflate(R.layout.fragment_details, container);
        Rect displayRectangle = new Rect();
        Window window = getDialog().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        // The minimum size is 90% of the visible frame, so a 1920 x 1080 frame gives a view of at
        // least 1728 x 972 pixels. The window itself is then stretched to match its parent.
        float dialogWidth = 0.9f * displayRectangle.width();
        float dialogHeight = 0.9f * displayRectangle.height();
        v.setMinimumWidth((int) dialogWidth);
        v.setMinimumHeight((int)dialogHeight);

        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return v;

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ma = (MainActivity)getActivity();
        // getInt yields 0 if the argument is missing.
        idContent = getArguments().getInt("contenido");
        ivImage = view.findViewById(R.id.ivImage);
        rlImage  = view.findViewById(R.id.rlImage);
        rlImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is copied into the activity before SearchUrlMethod is called, so that the
                // activity field holds this dialog's content when the call runs. The image click
                // and key handlers follow the same two steps.
                ma.idContent = DetailsFragment.idContent;
                ma.SearchUrlMethod();
            }
        });
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ma.idContent = DetailsFragment.idContent;
                ma.SearchUrlMethod();
            }
        });
        ivImage.requestFocus();

        ivPlay = view.findViewById(R.id.ivPlay);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvTituloOrg = view.findViewById(R.id.tvTituloOrg);
        tvSinopsis = view.findViewById(R.id.tvSinopsis);
        tvYear = view.findViewById(R.id.tvYear);
        tvDur = view.findViewById(R.id.tvDuration);
        tvYearDur = view.findViewById(R.id.tvYear_dur);
        tvDirector = view.findViewById(R.id.tvDirector);
        tvGenero = view.findViewById(R.id.tvGenero);
        rbStars = view.findViewById(R.id.rbStars);
        llBase = view.findViewById(R.id.llBase);
        xClose = view.findViewById(R.id.xClose);

        xClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The removal is committed as a transaction, so the dialog goes away when the
                // fragment manager runs it.
                getFragmentManager().beginTransaction().remove(DetailsFragment.this).commit();
            }
        });

        rlImage.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                // Only the key-down of Enter or D-pad center is consumed. Its key-up and every
                // other key return false, so the rest of key handling, such as focus movement,
                // still sees them.
                if(keyCode==KeyEvent.KEYCODE_ENTER||keyCode==KeyEvent.KEYCODE_DPAD_CENTER) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        ma.idContent = DetailsFragment.idContent;
                        ma.SearchUrlMethod();
                        return true;
                    }
                }
                return false;
            }
        });

        pbar= view.findViewById(R.id.pbar);
        pbar.setVisibility(View.VISIBLE);
        SharedPreferences preferences = getDialog().getContext().getSharedPreferences(Utility.SharePrefFile, Context.MODE_PRIVATE);
        sm = new SearchModel();
        // If nothing is stored, the user falls back to the literal "no encontrado", and the
        // language and profile fall back to 0.
        sm.user = preferences.getString("email","no encontrado");

        // Also publishes the lowercased user and the language through Utility's static fields,
        // which changes shared state beyond this dialog.
        Utility.customer = sm.user.toLowerCase();
        sm.language = preferences.getInt("profile_language",0);
        Utility.custlang = sm.language;

        sm.profile = preferences.getInt("profile_id",0);

        Gson g = new Gson();
        // The body is serialized once here, and SearchDetails sends the same values both in the
        // query string and as this JSON body.
        jmodel = g.toJson(sm);
        new SearchDetails().execute();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    class SearchDetails extends AsyncTask<Void, Void, String> {
        private Exception exception;

        @Override
        protected void onPreExecute() {
            pbar.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(Void... voids) {

            try {
                // Only the user is URL-encoded, since the other three query values are ints; the
                // parameter name is spelled "languaje" as given.
                URL url = new URL(Utility.UrlHttps+"content/Details?user="+Uri.encode(sm.user)+"&languaje="+sm.language+"&content="+DetailsFragment.idContent+"&profile="+sm.profile);
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                Utility.setJellyBeanAuth(urlConnection);

                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

                try {
                    OutputStreamWriter outStream = new OutputStreamWriter(urlConnection.getOutputStream());
                    outStream.write(jmodel);
                    outStream.flush();
                    outStream.close();

                    // A reply code of 400 or above makes getInputStream throw, which lands in the
                    // catch below and returns null.
                    InputStream in = urlConnection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder out = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        out.append(line);
                    }
                    Log.d("doInBackground(Resp)", out.toString());
                    return out.toString();

                } catch (Exception ex) {
                    Log.e("ERROR", ex.getMessage(), ex);
                    return null;
                } finally {
                    urlConnection.disconnect();
                }

            } catch (Exception ex) {
                Log.e("ERROR", ex.getMessage(), ex);
                return null;
            }
        }

        protected void onPostExecute(String response) {
            // A dialog closed meanwhile is left as it is.
            if (!isAdded()) {
                return;
            }
            pbar.setVisibility(View.GONE);
            // Besides null, the literal bodies "null" and "error" count as failures and show
            // error_com.
            if (response == null || response.equals("null") || response.equals("error")) {
                Toast.makeText(DetailsFragment.this.getDialog().getContext(), getString(R.string.error_com), Toast.LENGTH_LONG).show();
                return;
            }

            Gson g = new Gson();
            try {

                // fromJson returns null for an empty body, and the NullPointerException that follows
                // is caught below, which shows error_com.
                UserHomeResultDetail detail = g.fromJson(response,UserHomeResultDetail.class);
                tvTitle.setText(detail.Titulo);
                tvTituloOrg.setText(detail.titulo_org);
                tvSinopsis.setText(detail.sinopsis);

                try {
                    // The rating is halved for the star bar, so "7.6" becomes 3.8 stars. A missing
                    // or non-numeric rating fails here and leaves the bar unchanged, and the rest
                    // of the fill still runs.
                    float f = Float.parseFloat(detail.rating);
                    f = f / 2.0f;
                    DrawableCompat.setTint(rbStars.getProgressDrawable(), getResources().getColor(R.color.colorPrimaryDark));
                    rbStars.setRating(f);
                } catch (Exception ex) {
                    Log.i("ERROR parse float", ex.getMessage());
                }
                // A field absent from the reply is concatenated as the text "null".
                tvYearDur.setText(getString(R.string.year)+": "+detail.year+"  "+getString(R.string.duration)+": "+detail.duration);
                tvDirector.setText(getString(R.string.director)+": "+detail.director);
                tvGenero.setText(getString(R.string.genres)+": "+detail.Categoria);
                try {
                    // The placeholder shows while the image loads and replaces it if loading
                    // fails. Exceptions thrown while building the request are caught locally, so
                    // the play icon below is still shown.
                    Glide.with(DetailsFragment.this.getContext())
                            .load(detail.PicPath)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.placeholder).error(R.drawable.placeholder)
                            .into(ivImage);
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                // The play icon is revealed only after the fields are filled, so it stays hidden
                // when the reply fails to parse.
                ivPlay.setVisibility(View.VISIBLE);

            } catch (Exception ex) {
                Log.i("ERROR", ex.getMessage(), ex);
                Toast.makeText(DetailsFragment.this.getDialog().getContext(), getString(R.string.error_com), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * On Lollipop and later the drawable is tinted through DrawableCompat. On older versions a
     * SRC_IN colour filter is used, which keeps the drawable's shape and paints it in the given
     * colour.
     */
    private void setRatingStarColor(Drawable drawable, @ColorInt int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DrawableCompat.setTint(drawable, color);
        } else {
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
