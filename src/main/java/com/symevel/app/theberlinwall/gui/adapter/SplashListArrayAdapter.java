/*
 * Supplies splash screen rows from two parallel string arrays, one of titles and one of subtitles,
 * chosen once in the constructor. getView binds the title and subtitle for each position into
 * recycled rows.
 */
package com.symevel.app.theberlinwall.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.symevel.app.theberlinwall.R;

/**
 * Adapter listing the splash screen entries, each with a title and a subtitle.
 */
public class SplashListArrayAdapter extends BaseAdapter {

    private String[] mSplashTitles;
    private String[] mSplashSubs;
    private LayoutInflater mInflater;

    /**
     * Holder class to enable faster access to the texts of a ListView Row.
     *
     */
    static class ViewHolder {
        TextView mTextTitle;
        TextView mTextSub;
    }

    /**
     * Loads the titles and subtitles matching the app language.
     */
    public SplashListArrayAdapter(final Context context) {
        mInflater = LayoutInflater.from(context);

        // When the keyLanguage string resource equals "de", the video title and subtitle arrays
        // are used; any other value uses the plain splash arrays.
        if (context.getString(R.string.keyLanguage).equals("de")) {
            mSplashTitles = context.getResources().getStringArray(R.array.splashVideoTitles);
            mSplashSubs = context.getResources().getStringArray(R.array.splashVideoSubs);
        } else {
            mSplashTitles = context.getResources().getStringArray(R.array.splashTitles);
            mSplashSubs = context.getResources().getStringArray(R.array.splashSubs);
        }
    }

    @Override
    public int getCount() {
        // The row count follows the title array, so the subtitle array must be at least as long,
        // or getView throws ArrayIndexOutOfBoundsException.
        return mSplashTitles.length;
    }

    @Override
    public Object getItem(final int position) {
        // Returns the position itself, boxed as an Integer, because rows have no separate model
        // object.
        return position;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The row is inflated without a parent, so the layout params set on its root in XML
            // are not applied.
            convertView = mInflater.inflate(R.layout.layout_include_row_splash, null);
            holder = new ViewHolder();
            holder.mTextTitle = (TextView) convertView.findViewById(R.id.textSplashButtonTitle);
            holder.mTextSub = (TextView) convertView.findViewById(R.id.textSplashButtonSub);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Setting the texts.
        holder.mTextTitle.setText(mSplashTitles[position]);
        holder.mTextSub.setText(mSplashSubs[position]);
        return convertView;
    }


}
