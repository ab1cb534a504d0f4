/*
 * Supplies a list widget with one row per string in the given list, each row inflated from
 * channel_category_item with the string in its textView. One position at a time is marked as
 * selected: getView makes that row activated and focusable and clears both flags on the other
 * rows, and setmSelectedItemIndex picks the position, with -1 meaning none.
 */
package activa.diort.com.suristream;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class CatLiveAdapter extends BaseAdapter {

    private List<String> mNavList;
    private Context mContext;
    private LayoutInflater mlayoutInflater;
    /**
     * Starts at 0, so the first row shows as selected until the setter changes it.
     */
    private int mSelectedItemIndex = 0;

    public CatLiveAdapter(Context context, List<String> sidenavs) {
        mNavList = sidenavs;
        mContext = context;
        mlayoutInflater = LayoutInflater.from(mContext);
    }


    @Override
    public int getCount() {
        return mNavList.size();
    }

    @Override
    public String getItem(int i) {
        return mNavList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Each row keeps its ViewHolder in its tag, so findViewById runs only when a row is first
        // inflated.
        if (convertView == null) {
            convertView = mlayoutInflater.inflate(R.layout.channel_category_item, null);
            holder = new ViewHolder();
            holder.label = convertView.findViewById(R.id.textView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.label.setText(getItem(position));
        // Both flags are set in either branch because a recycled row may still carry them from the
        // position it showed before.
        if (mSelectedItemIndex != -1 && mSelectedItemIndex == position) {
            convertView.setActivated(true);
            convertView.setFocusable(true);
        } else {
            convertView.setActivated(false);
            convertView.setFocusable(false);
        }

        return convertView;

    }

    /**
     * Only stores the index; a row changes only when getView next runs for it.
     */
    public void setmSelectedItemIndex(int mSelectedItemIndex) {
        this.mSelectedItemIndex = mSelectedItemIndex;
    }


    class ViewHolder {
        TextView label;
    }
}
