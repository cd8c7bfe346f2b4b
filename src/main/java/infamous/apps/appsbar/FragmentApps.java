/*
 * Lists every launchable activity that PackageManager returns for ACTION_MAIN with
 * CATEGORY_LAUNCHER, each with add and remove buttons for the bar side in BarSide.SIDE. The
 * adapter builds and sorts its App list once, in its constructor. Each getView resolves the row's
 * icon from the class and package stored in its independent name, and sets the remove button from
 * SQLiteBase. Add and remove change the database and then send BarsService an "adapter" command
 * for the side. update() replaces the adapter, which queries the package manager again.
 */
package infamous.apps.appsbar;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import static infamous.apps.appsbar.BarSide.SIDE;

public class FragmentApps extends UpdatedFragment
{
    /**
     * Set in onCreateView; update() checks it for null before using it.
     */
    private ListView list;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.listview_fragment, null);

        list = (ListView) view.findViewById(R.id.apps_listview);
        list.setAdapter(new AppsListAdapter(getActivity()));

        return view;
    }

    /**
     * Only passes the call on to the superclass.
     */
    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState)
    {
        return super.getLayoutInflater(savedInstanceState);
    }

    /**
     * Keeps a row's child views in the row's tag, so a recycled row skips the lookups.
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
        // A new adapter rescans the launcher activities and rereads the database state; this is
        // skipped before the view exists or while the fragment is detached.
        if (list != null && getActivity() != null) list.setAdapter(new AppsListAdapter(getActivity()));
    }

    class AppsListAdapter extends BaseAdapter
    {
        /**
         * Filled and sorted once in the constructor; list positions index into it.
         */
        private ArrayList<App> apps = new ArrayList<>();
        private Context c;
        private PackageManager pm;
        private SQLiteBase sql;
        private Resources res;
        private LayoutInflater inflater;
        /**
         * Opacity of the remove button for apps not on the bar.
         */
        private float alpha = 0.4f;

        public AppsListAdapter(Context c)
        {
            this.c = c;
            res = this.c.getResources();
            sql = new SQLiteBase(c);
            pm = c.getApplicationContext().getPackageManager();

            Intent search = new Intent(Intent.ACTION_MAIN, null);
            search.addCategory(Intent.CATEGORY_LAUNCHER);
            // Queries every activity that declares itself a launcher entry point.
            ArrayList<ResolveInfo> searches = (ArrayList<ResolveInfo>) pm.queryIntentActivities(search, PackageManager.GET_ACTIVITIES);

            // The id and the independent name are both the activity class name, a space, then the
            // package name, e.g. "com.example.MainActivity com.example"; getView splits this back
            // apart with IndependentNameHelper.
            for (ResolveInfo ri : searches)
                apps.add(new App("app", ri.activityInfo.name + " " + ri.activityInfo.packageName, ri.loadLabel(pm).toString(), ri.activityInfo.name + " " + ri.activityInfo.packageName));

            // Sorts by App's natural order; positions stay fixed for the life of this adapter.
            Collections.sort(apps);
        }

        @Override
        public int getCount()
        {
            return apps.size();
        }

        @Override
        public App getItem(int position)
        {
            return apps.get(position);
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
            // A fresh row is inflated and bound once; a recycled row reuses its tagged holder.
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

            holder.name.setText(apps.get(position).getName());

            // Rebuilds a launcher intent for that exact package and class to load its icon; this
            // runs on every bind.
            String independentName = apps.get(position).getIndependentName();
            Intent iconIntent = new Intent(Intent.ACTION_MAIN);
            iconIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            iconIntent.setClassName(IndependentNameHelper.loadPackage(independentName), IndependentNameHelper.loadName(independentName));
            ResolveInfo result = pm.resolveActivity(iconIntent, 0);
            holder.icon.setImageDrawable(result.loadIcon(pm));

            // Removes every stored entry matching this app on this side, dims the remove button
            // and plays a 500 ms shrink-and-grow pulse.
            holder.remove.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    sql.deleteAllSimilarApps(apps.get(position).getIndependentName(), "app", SIDE);
                    startIntent();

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
                    holder.remove.setAlpha(alpha);
                    holder.remove.setClickable(false);
                }
            });

            // Adds the app for this side, turns the remove button back on and plays the same pulse
            // on the add button.
            holder.add.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    sql.addApp(apps.get(position), SIDE);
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

            // Remove state is taken from the database on each bind, so a recycled row does not
            // keep the previous app's state.
            if (sql.hasApp(apps.get(position).getIndependentName(), "app", SIDE))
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

        /**
         * Sends BarsService the "adapter" command for this side after each change.
         */
        private void startIntent()
        {
            Intent i = new Intent(c, infamous.apps.appsbar.BarsService.class);
            i.putExtra("info", SIDE);
            i.putExtra("command", "adapter");
            c.startService(i);
        }

    }
}
