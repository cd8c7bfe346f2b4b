/*
 * Shows the bar actions (home, back, recent tasks, quick settings, notifications) for the side in
 * BarSide.SIDE, each row with add and remove buttons, plus a 40dp color swatch near the bottom
 * center. onCreateView stacks the inflated list and the swatch in a FrameLayout. Picking a color
 * does four things: it stores the color under SIDE + "ActionIconColor", repaints the swatch,
 * rebuilds the adapter so the icons take the new tint, and sends BarsService the "ActionIconColor"
 * command. Add and remove write through SQLiteBase and then send BarsService an "adapter" command
 * for the same SIDE. update() swaps in a fresh adapter, which rereads the stored color and the
 * database state.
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
import android.os.Build;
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

import static infamous.apps.appsbar.BarSide.SIDE;

public class FragmentActions extends UpdatedFragment
{
    /**
     * Holds the icon color store that the swatch listener writes to; the adapter opens its own
     * instance to read the same key.
     */
    private SQLiteBasePreferences preferences;
    private Context c;
    private ListView list;
    private Resources res;
    /**
     * These are cached in onCreateView, and adjustBackground reads res and display, so the swatch
     * can only be built after they are set.
     */
    private DisplayMetrics display;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The fields set here are later read by adjustBackground and startIntent(String), so they
        // are assigned before anything uses them.
        c = getActivity();
        res = c.getResources();
        display = res.getDisplayMetrics();
        preferences = new SQLiteBasePreferences(c);
        // The FrameLayout lets the swatch overlap the list; the swatch is added after the list, so
        // it draws on top.
        FrameLayout parent = new FrameLayout(c);
        parent.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View view = inflater.inflate(R.layout.listview_fragment, null);

        list = (ListView) view.findViewById(R.id.apps_listview);
        list.setAdapter(new ActionsListAdapter(c));

        // Converts 40dp to pixels for both the swatch size and its bottom margin; at density 2.0
        // this is 80 px, so an 80x80 square sits 80 px above the bottom edge.
        final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, display);
        final ImageView toolColor = new ImageView(c);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(px, px);
        fl.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        fl.bottomMargin = px;
        toolColor.setLayoutParams(fl);

        // Starts with the color stored for this side, or black when none is stored.
        toolColor.setBackgroundDrawable(adjustBackground(preferences.getInt(BarSide.SIDE + "ActionIconColor", Color.BLACK)));
        toolColor.setVisibility(View.VISIBLE);
        toolColor.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ColorPickerDialog dialog = new ColorPickerDialog(getActivity(), Color.WHITE, new ColorPickerDialog.OnColorSelectedListener()
                {
                    @Override
                    public void onColorSelected(int color)
                    {
                        // The color is stored before the new adapter is built, because
                        // ActionsListAdapter reads actionIconColor only once, in its constructor.
                        preferences.putInt(BarSide.SIDE + "ActionIconColor", color);
                        toolColor.setBackgroundDrawable(adjustBackground(color));
                        list.setAdapter(new ActionsListAdapter(getActivity()));
                        // Tells BarsService that the icon color changed for this side.
                        startIntent("ActionIconColor");
                    }
                });
                dialog.show();
            }
        });
        parent.addView(view);
        parent.addView(toolColor);
        return parent;
    }

    /**
     * Builds a filled rectangle with a 1dp blue border; at density 2.0 the border is 2 px wide.
     */
    private GradientDrawable adjustBackground(int color)
    {
        GradientDrawable gradient = new GradientDrawable();
        gradient.setShape(GradientDrawable.RECTANGLE);
        gradient.setColor(color);
        gradient.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, display), res.getColor(R.color.blue));

        return gradient;
    }

    /**
     * Keeps a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolder
    {
        ImageView icon;
        TextView name;
        ImageView remove;
        ImageView add;
    }

    @Override
    public void update()
    {
        // The list exists only after onCreateView, and getActivity() is null while the fragment is
        // detached, so both are checked; a new adapter rereads the color and rebuilds every row.
        if (list != null && getActivity() != null) list.setAdapter(new ActionsListAdapter(getActivity()));
    }

    class ActionsListAdapter extends BaseAdapter
    {
        /**
         * Filled once in the constructor; its order sets the list positions.
         */
        private ArrayList<App> actions = new ArrayList<>();
        private Context c;
        private SQLiteBase sql;
        private Resources res;
        /**
         * Each entry is used as the App's id, its independent name and its icon resource name.
         * Index 3 is added only on API 17 and up, so on older devices list positions and table
         * indexes differ: there, notifications is at position 3, not 4.
         */
        private String[] actionsTable = {"bhome_button", "bback_button", "brecent_tasks", "bquick_settings", "bnotifications"};
        private LayoutInflater inflater;
        private SQLiteBasePreferences preferences;
        /**
         * Opacity of the remove button while the action is not on the bar.
         */
        private float alpha = 0.4f;
        /**
         * Read once here, so a changed color shows only after a new adapter is built.
         */
        private int actionIconColor;

        public ActionsListAdapter(Context c)
        {
            this.c = c;
            res = this.c.getResources();
            sql = new SQLiteBase(c);
            preferences = new SQLiteBasePreferences(c);
            actionIconColor = preferences.getInt(BarSide.SIDE + "ActionIconColor", Color.BLACK);
            actions.add(new App("action", actionsTable[0], res.getString(R.string.home), actionsTable[0]));
            actions.add(new App("action", actionsTable[1], res.getString(R.string.back), actionsTable[1]));
            actions.add(new App("action", actionsTable[2], res.getString(R.string.recent), actionsTable[2]));
            // Quick settings is offered only from JELLY_BEAN_MR1 (API 17), which gives 5 rows
            // there and 4 on earlier versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                actions.add(new App("action", actionsTable[3], res.getString(R.string.quick_settings), actionsTable[3]));
            }
            actions.add(new App("action", actionsTable[4], res.getString(R.string.notifications), actionsTable[4]));
        }

        @Override
        public int getCount()
        {
            return actions.size();
        }

        @Override
        public App getItem(int position)
        {
            return actions.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final ViewHolder holder;
            // A fresh row is inflated and its children bound once; a recycled row reuses the
            // holder from its tag.
            if (convertView == null)
            {
                inflater = (LayoutInflater) c
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_item_apps, null);

                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.remove = (ImageView) convertView.findViewById(R.id.remove);
                holder.add = (ImageView) convertView.findViewById(R.id.add);
                holder.remove.setImageDrawable(res.getDrawable(R.drawable.remove));
                holder.add.setImageDrawable(res.getDrawable(R.drawable.add));
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(actions.get(position).getName());

            // The icon is tinted with the color this adapter read at construction.
            holder.icon.setImageDrawable(chooseIcon(position));
            holder.icon.setColorFilter(actionIconColor);

            // Listeners are reassigned on every bind, so a recycled row's buttons act on its
            // current position.
            holder.remove.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Deletes every stored entry for this action on this side, then asks
                    // BarsService to reload.
                    sql.deleteAllSimilarApps(actions.get(position).getIndependentName(), "action", SIDE);
                    startIntent();

                    // Shrinks the button to half size over 250 ms, then grows it back over 250 ms,
                    // 500 ms in all.
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(holder.remove, "scaleX", 1f, .5f);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(holder.remove, "scaleY", 1f, .5f);
                    ObjectAnimator unScaleX = ObjectAnimator.ofFloat(holder.remove, "scaleX", .5f, 1f);
                    ObjectAnimator unScaleY = ObjectAnimator.ofFloat(holder.remove, "scaleY", .5f, 1f);
                    AnimatorSet scale = new AnimatorSet();
                    scale.setDuration(250);
                    scale.playTogether(scaleX, scaleY);
                    AnimatorSet unScale = new AnimatorSet();
                    unScale.setDuration(250);
                    unScale.playTogether(unScaleX, unScaleY);

                    AnimatorSet together = new AnimatorSet();
                    together.playSequentially(scale, unScale);
                    together.start();
                    // Remove dims and stops taking clicks until the action is added again.
                    holder.remove.setAlpha(alpha);
                    holder.remove.setClickable(false);
                }
            });

            holder.add.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Stores the action for this side and turns the remove button back on; the add
                    // button itself stays clickable.
                    sql.addApp(actions.get(position), SIDE);
                    startIntent();

                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(holder.add, "scaleX", 1f, .5f);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(holder.add, "scaleY", 1f, .5f);
                    ObjectAnimator unScaleX = ObjectAnimator.ofFloat(holder.add, "scaleX", .5f, 1f);
                    ObjectAnimator unScaleY = ObjectAnimator.ofFloat(holder.add, "scaleY", .5f, 1f);
                    AnimatorSet scale = new AnimatorSet();
                    scale.setDuration(250);
                    scale.playTogether(scaleX, scaleY);
                    AnimatorSet unScale = new AnimatorSet();
                    unScale.setDuration(250);
                    unScale.playTogether(unScaleX, unScaleY);

                    AnimatorSet together = new AnimatorSet();
                    together.playSequentially(scale, unScale);
                    together.start();
                    holder.remove.setAlpha(1.0f);
                    holder.remove.setClickable(true);
                }
            });

            // Remove state comes from the database on each bind, so a recycled row drops the
            // previous action's state.
            if (sql.hasApp(actions.get(position).getIndependentName(), "action", SIDE))
            {
                holder.remove.setAlpha(1.0f);
                holder.remove.setClickable(true);
            }
            else
            {
                holder.remove.setAlpha(alpha);
                holder.remove.setClickable(false);
            }

            return convertView;
        }

        private Drawable chooseIcon(int position)
        {
            // Looks up the drawable whose resource name matches the icon string, e.g.
            // "bhome_button", in the infamous.apps.appsbar package.
            return res.getDrawable(res.getIdentifier(actions.get(position).getIcon(), "drawable", "infamous.apps.appsbar"));
        }

        /**
         * Sends the "adapter" command for this side; the outer startIntent(String) sends a named
         * command instead.
         */
        private void startIntent()
        {
            Intent i = new Intent(c, infamous.apps.appsbar.BarsService.class);
            i.putExtra("info", SIDE);
            i.putExtra("command", "adapter");
            c.startService(i);
        }
    }

    /**
     * Uses the same "info" and "command" extras as the adapter's notifier; it needs c, which is
     * set in onCreateView.
     */
    private void startIntent(String command)
    {
        Intent i = new Intent(c, BarsService.class);
        i.putExtra("info", SIDE);
        i.putExtra("command", command);
        c.startService(i);
    }
}
