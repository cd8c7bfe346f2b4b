/*
 * Lists the system tools this device offers, lets the user add each one to the bar or remove it,
 * and lets the user choose a colour that tints the tool icons. The screen stacks the list with a
 * small colour swatch anchored at the bottom centre. The chosen colour lives in preferences under
 * the side plus "ToolIconColor". Each new ToolsListAdapter reads it once, so a colour change
 * rebuilds the adapter and sends BarsService the "ToolIconColor" command. Adding and removing
 * write through the adapter's own SQLiteBase and send the "adapter" command.
 */
package infamous.apps.appsbar;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class FragmentTools extends UpdatedFragment {

    private ListView list;
    private Context c;
    private Resources res;
    private SQLiteBasePreferences preferences;
    private DisplayMetrics display;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        c = getActivity();
        res = c.getResources();
        // Kept for adjustBackground, which converts its 1 dp stroke width with it.
        display = res.getDisplayMetrics();
        preferences = new SQLiteBasePreferences(c);

        // A FrameLayout lets the swatch float over the list instead of taking up a row.
        FrameLayout parent = new FrameLayout(c);
        parent.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        View view = inflater.inflate(R.layout.listview_fragment, null);
        list = (ListView) view.findViewById(R.id.apps_listview);
        list.setAdapter(new ToolsListAdapter(c));


        // 40 dp in pixels, used for the swatch's width, height and bottom margin; at density 2.0
        // this is 80 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, display);
        final ImageView toolColor = new ImageView(c);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(px, px);
        fl.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
        fl.bottomMargin = px;
        toolColor.setLayoutParams(fl);
        // Starts with the stored colour for this side, or black when none is stored.
        toolColor.setBackgroundDrawable(adjustBackground(preferences.getInt(BarSide.SIDE + "ToolIconColor", Color.BLACK)));
        toolColor.setVisibility(View.VISIBLE);
        toolColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on white, not on the stored colour.
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getActivity(), Color.WHITE, new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                        preferences.putInt(BarSide.SIDE + "ToolIconColor", selectedColor);
                        toolColor.setBackgroundDrawable(adjustBackground(selectedColor));
                        // A new adapter is needed because ToolsListAdapter reads the colour only
                        // in its constructor; notifying the old one would keep the old tint.
                        list.setAdapter(new ToolsListAdapter(getActivity())); //Change the adapter in order to the icons reflect the color correctly
                        startIntent("ToolIconColor");
                    }
                });
                colorPickerDialog.show();
            }
        }
        );

        parent.addView(view);
        parent.addView(toolColor);
        return parent;
    }

    /**
     * Builds the swatch background: a rectangle filled with the colour and given a 1 dp stroke in
     * the blue colour resource, so the swatch has an outline whatever colour is chosen.
     */
    private GradientDrawable adjustBackground(int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(color);
        gradientDrawable.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, display), res.getColor(R.color.blue));
        return gradientDrawable;
    }

    //Here, because when rotate the screen is necessary to recreate in the order of onCreate
    @Override
    public void update() {
        // Only the adapter is rebuilt; c, res, display and preferences keep their values from
        // onCreateView, while the new adapter rereads the colour and the tool list.
        if (list != null && getActivity() != null)
            list.setAdapter(new ToolsListAdapter(getActivity()));
    }

    /**
     * Sends BarsService the given command with this bar side; the colour picker uses it with
     * "ToolIconColor".
     */
    private void startIntent(String command) {
        Intent i = new Intent(c, BarsService.class);
        i.putExtra("info", BarSide.SIDE);
        i.putExtra("command", command);
        c.startService(i);
    }

    /**
     * Builds its own tool list and SQLiteBase on each construction. Its c and res fields shadow
     * the fragment's, so getView, chooseIcon and its own startIntent use the context passed in.
     */
    class ToolsListAdapter extends BaseAdapter {

        private ArrayList<App> tools;
        private LayoutInflater inflater;
        private SQLiteBase sql;
        private Context c;
        private Resources res;
        /**
         * Keys for all the tools; each key becomes the App's independent name and its icon, which
         * chooseIcon turns into a drawable name. The order here is the order of the list.
         */
        private String[] toolsTableNew = {"bphone", "bnetwork", "bwifi", "bbluetooth", "bgps",
                                          "bmanage", "bsound", "bscreen", "bmemory", "bkeyboard",
                                          "bsecurity", "bdevice_info", "bsynchronization"};
        private float alpha = (float) 0.4;
        private int toolIconColor ;

        public ToolsListAdapter(Context c) {
            tools = new ArrayList<App>();
            this.c = c;
            res = this.c.getResources();
            sql = new SQLiteBase(c);
            toolIconColor = preferences.getInt(BarSide.SIDE + "ToolIconColor", Color.BLACK);

            // Only tools for which ToolsManager.isInPhone returns true are listed, each with
            // category "tool" and a label from string resources; when none pass, the list is
            // empty.
            if (ToolsManager.isInPhone(c, toolsTableNew[0])) tools.add(new App("tool", toolsTableNew[0], res.getString(R.string.phone), toolsTableNew[0]));
            if (ToolsManager.isInPhone(c, toolsTableNew[1])) tools.add(new App("tool", toolsTableNew[1], res.getString(R.string.data), toolsTableNew[1]));
            if (ToolsManager.isInPhone(c, toolsTableNew[2])) tools.add(new App("tool", toolsTableNew[2], res.getString(R.string.wifi), toolsTableNew[2]));
            if (ToolsManager.isInPhone(c, toolsTableNew[3])) tools.add(new App("tool", toolsTableNew[3], res.getString(R.string.bluetooth), toolsTableNew[3]));
            if (ToolsManager.isInPhone(c, toolsTableNew[4])) tools.add(new App("tool", toolsTableNew[4], res.getString(R.string.gps), toolsTableNew[4]));
            if (ToolsManager.isInPhone(c, toolsTableNew[5])) tools.add(new App("tool", toolsTableNew[5], res.getString(R.string.manage), toolsTableNew[5]));
            if (ToolsManager.isInPhone(c, toolsTableNew[6])) tools.add(new App("tool", toolsTableNew[6], res.getString(R.string.sound), toolsTableNew[6]));
            if (ToolsManager.isInPhone(c, toolsTableNew[7])) tools.add(new App("tool", toolsTableNew[7], res.getString(R.string.screen), toolsTableNew[7]));
            if (ToolsManager.isInPhone(c, toolsTableNew[8])) tools.add(new App("tool", toolsTableNew[8], res.getString(R.string.memory), toolsTableNew[8]));
            if (ToolsManager.isInPhone(c, toolsTableNew[9])) tools.add(new App("tool", toolsTableNew[9], res.getString(R.string.keyboard), toolsTableNew[9]));
            if (ToolsManager.isInPhone(c, toolsTableNew[10])) tools.add(new App("tool", toolsTableNew[10], res.getString(R.string.security), toolsTableNew[10]));
            if (ToolsManager.isInPhone(c, toolsTableNew[11])) tools.add(new App("tool", toolsTableNew[11], res.getString(R.string.device_info), toolsTableNew[11]));
            if (ToolsManager.isInPhone(c, toolsTableNew[12])) tools.add(new App("tool", toolsTableNew[12], res.getString(R.string.sync), toolsTableNew[12]));

        }

        @Override
        public int getCount() {
            return tools.size();
        }

        @Override
        public App getItem(int position) {
            return tools.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_item_apps, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.remove = (ImageView) convertView.findViewById(R.id.remove);
                holder.add = (ImageView) convertView.findViewById(R.id.add);
                holder.remove.setImageDrawable(res.getDrawable(R.drawable.remove));
                holder.add.setImageDrawable(res.getDrawable(R.drawable.add));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(tools.get(position).getName());

            holder.icon.setImageDrawable(chooseIcon(position));
            // Every icon is tinted with the colour read in the constructor.
            holder.icon.setColorFilter(toolIconColor);

            final ViewHolder finalHolder = holder;
            holder.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes all stored "tool" entries with this key for the side, then sends the
                    // "adapter" command.
                    sql.deleteAllSimilarApps(tools.get(position).getIndependentName(), "tool", BarSide.SIDE);
                    startIntent();
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(finalHolder.remove, "scaleX", 1.0f, 0.5f);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(finalHolder.remove, "scaleY", 1.0f, 0.5f);
                    ObjectAnimator unScaleX = ObjectAnimator.ofFloat(finalHolder.remove, "scaleX", 0.5f, 1.0f);
                    ObjectAnimator unScaleY = ObjectAnimator.ofFloat(finalHolder.remove, "scaleY", 0.5f, 1.0f);
                    AnimatorSet scale = new AnimatorSet();
                    scale.setDuration(250);
                    scale.playTogether(scaleX, scaleY);
                    AnimatorSet unScale = new AnimatorSet();
                    unScale.setDuration(250);
                    unScale.playTogether(unScaleX, unScaleY);
                    AnimatorSet together = new AnimatorSet();
                    together.playSequentially(scale, unScale);
                    together.start();
                    finalHolder.remove.setAlpha(alpha);
                    finalHolder.remove.setClickable(false);
                }
            });

            final ViewHolder finalHolder1 = holder;
            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the listed App itself, with no configuration step, then enables
                    // remove at once because an entry now exists.
                    sql.addApp(tools.get(position), BarSide.SIDE);
                    startIntent();
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(finalHolder1.add, "scaleX", 1.0f, 0.5f);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(finalHolder1.add, "scaleY", 1.0f, 0.5f);
                    ObjectAnimator unScaleX = ObjectAnimator.ofFloat(finalHolder1.add, "scaleX", 0.5f, 1.0f);
                    ObjectAnimator unScaleY = ObjectAnimator.ofFloat(finalHolder1.add, "scaleY", 0.5f, 1.0f);
                    AnimatorSet scale = new AnimatorSet();
                    scale.setDuration(250);
                    scale.playTogether(scaleX, scaleY);
                    AnimatorSet unScale = new AnimatorSet();
                    unScale.setDuration(250);
                    unScale.playTogether(unScaleX, unScaleY);
                    AnimatorSet together = new AnimatorSet();
                    together.playSequentially(scale, unScale);
                    together.start();
                    finalHolder1.remove.setAlpha(1.0f);
                    finalHolder1.remove.setClickable(true);
                }
            });

            // Set on every bind because a recycled row may still show the previous row's remove
            // state.
            if (sql.hasApp(tools.get(position).getIndependentName(), "tool", BarSide.SIDE)) {
                holder.remove.setAlpha(1.0f);
                holder.remove.setClickable(true);
            } else {
                holder.remove.setAlpha(alpha);
                holder.remove.setClickable(false);
            }

            return  convertView;
        }

        //The drawable is named after the tool, so look it up from the listed tool, not the full table
        private Drawable chooseIcon(int position) {
            // getIdentifier returns 0 when no drawable has that name, and getDrawable then throws
            // Resources.NotFoundException.
            return res.getDrawable(res.getIdentifier(tools.get(position).getIcon(), "drawable", "infamous.apps.appsbar"));
        }

        /**
         * Sends the "adapter" command for this side through the adapter's own context; it runs
         * after every add and remove.
         */
        private void startIntent(){
            Intent i = new Intent(c, BarsService.class);
            i.putExtra("info", BarSide.SIDE);
            i.putExtra("command", "adapter");
            c.startService(i);
        }
    }

    /**
     * Holds a row's child views, so getView looks them up only once for each inflated row.
     */
    class ViewHolder {
        ImageView icon;
        TextView name;
        ImageView remove;
        ImageView add;
    }
}
