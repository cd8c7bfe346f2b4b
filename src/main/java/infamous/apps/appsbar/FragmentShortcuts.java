/*
 * Lists every activity on the device that answers ACTION_CREATE_SHORTCUT and lets the user put a
 * configured shortcut on the bar, or take all copies of it off again. The adapter fills the
 * fragment's shared shortcuts list when it is built. Each row's add button records its row in
 * addedPosition before starting that shortcut's creation activity. The result arrives in
 * onActivityResult, which reads the same row, encodes the returned intent and icon into an App and
 * stores it through sql. Both adding and removing then send BarsService the "adapter" command.
 */
package infamous.apps.appsbar;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentShortcuts extends UpdatedFragment {

    private ListView list;
    private Context c;
    private Resources res;
    private SQLiteBase sql;
    /**
     * Filled only by AppsListAdapter's constructor, so a fresh list must exist before each new
     * adapter is made; onActivityResult and every row read it by position.
     */
    private ArrayList<App> shortcuts;
    private int addedPosition; //The Intent startActivityForResult doesn't allow me to give more info, like id, so i'll use this method in other to file
    private final int ADD_SHORTCUT = 4111; //because I need an ID

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        c = getActivity();
        res = c.getResources();
        shortcuts = new ArrayList<App>();
        sql = new SQLiteBase(c);
        View view = inflater.inflate(R.layout.listview_fragment, null);
        list = (ListView) view.findViewById(R.id.apps_listview);
        // Building the adapter queries the package manager and appends to shortcuts, and its rows
        // query sql, so both fields above have to be assigned first.
        list.setAdapter(new AppsListAdapter());
        return view;
    }

    //Here, because when rotate the screen is necessary to recreate in the order of onCreate
    @Override
    public void update() {
        c = getActivity();
        // Returns while the fragment is not attached, since every later step needs a Context.
        if (c == null) return;
        res = c.getResources();
        // A new list is made rather than reused, so the new adapter's constructor does not append
        // to the old entries and list every shortcut twice.
        shortcuts = new ArrayList<App>();
        sql = new SQLiteBase(c);
        if (list != null && getActivity() != null)
            list.setAdapter(new AppsListAdapter());
    }

    //This method from the Shortcuts Tab! This callback is called when creating the shortcut on the Shortcut Tab!
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) { //The shortcut was correctly created
            if (requestCode == ADD_SHORTCUT) {
                // EXTRA_SHORTCUT_INTENT is the intent the finished shortcut launches; its URI form
                // is what gets stored.
                Intent shortcutIntent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                if (shortcutIntent != null) {
                    // addedPosition was set by the row's add click just before the creation
                    // activity started, so it names the row that began this flow. The stored data
                    // is the creator class name, a space, then the intent URI.
                    String shortcutData = shortcuts.get(addedPosition).getIndependentName() + " " + shortcutIntent.toUri(0);
                    String shortcutName = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                    String shortcutIcon = getShortcutIcon(data);
                    // The new App keeps the row's category ("shortcut") and uses the label and
                    // icon returned by the creator, not the row's own label and icon.
                    sql.addApp(new App(shortcuts.get(addedPosition).getCategory(), shortcutData, shortcutName, shortcutIcon), BarSide.SIDE);
                    startIntent();
                } else {
                    // A result without EXTRA_SHORTCUT_INTENT has nothing to launch, so nothing is
                    // stored.
                    Toast.makeText(c, res.getString(R.string.shortcutIsntSupported), Toast.LENGTH_SHORT).show();
                }
                ((AppsListAdapter)list.getAdapter()).notifyDataSetChanged();
            } //requestCode is ADD_SHORTCUT
        } //Shortcut created
    } //onActivityResult

    /**
     * Encodes the icon as "0 <package> <resource name>" for a resource icon, or as "1 <Base64
     * bytes>" for a bitmap. The bitmap case reads "1 null" when the result holds no icon or
     * scaling gives no bitmap.
     */
    private String getShortcutIcon(Intent data) {
        //THE ICON!
        String s;
        // A resource reference wins; EXTRA_SHORTCUT_ICON is read only when no resource reference
        // is present.
        Intent.ShortcutIconResource shortcutIconResource = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        if (shortcutIconResource != null) { //The icon is a ICON_RESOURCE
            s = "0" + " " + shortcutIconResource.packageName + " " + shortcutIconResource.resourceName;
        } else { //Is a Bitmap icon

            Bitmap bmp = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
            if (bmp == null)
                return "1" + " " + "null";

            //Get the bitmap dimension
            int width = bmp.getWidth(), height = bmp.getHeight();

            // A square bitmap is not portrait, so it takes the landscape branch with ratio 1 and
            // keeps its size when its sides are at most 192.
            boolean portrait = (height > width);
            //Normalize the size of the bitmap
            float ratio;
            // The longer side is capped at 192 pixels and the shorter side follows the aspect
            // ratio; smaller bitmaps are never enlarged. For example, 300x200 is landscape with
            // ratio 200/300, so width becomes 192 and height becomes (int)(192 * 0.667) = 128.
            int maxSide = 192;
            if (portrait) {
                ratio = (float) width/height;
                if (height > maxSide) {
                    height = maxSide;
                    width = (int)(height * ratio);
                } else {
                    // Below the cap only the shorter side is recomputed from the ratio, which
                    // gives back about the same value; the int cast truncates, so 150 tall with
                    // ratio 100/150 gives width 100.
                    width = (int)(height * ratio);
                }
            } else { //Landscape
                ratio = (float) height/width;
                if (width > maxSide) {
                    width = maxSide;
                    height = (int)(width * ratio);
                } else {
                    height = (int)(width * ratio);
                }
            }

            //Scale the bitmap and put in the field
            Bitmap bmpScaled = Bitmap.createScaledBitmap(bmp, width, height, true);
            String stringedBitmap;
            if (bmpScaled != null) {
                // Base64.DEFAULT wraps long output with line breaks, so the stored string can span
                // several lines after the leading "1 ".
                stringedBitmap = Base64.encodeToString(BitmapConverter.getBytes(bmpScaled), Base64.DEFAULT);
            }
            else stringedBitmap = "null";
            s = "1" + " " + stringedBitmap;
        }
        return s;
        //THE ICON!
    }

    /**
     * Sends BarsService the "adapter" command with this bar side. It runs after each stored add
     * and each remove.
     */
    private void startIntent() {
        Intent i = new Intent(c, BarsService.class);
        i.putExtra("info", BarSide.SIDE);
        i.putExtra("command", "adapter");
        c.startService(i);
    }

    /**
     * Works over the fragment's shortcuts field and holds no list of its own, so the list and the
     * adapter must be replaced together.
     */
    class AppsListAdapter extends BaseAdapter {

        private PackageManager pm;
        private LayoutInflater inflater;
        private float alpha = (float) 0.4;

        public AppsListAdapter() {
            pm = c.getPackageManager();
            Intent in = new Intent(Intent.ACTION_CREATE_SHORTCUT); //This intent get the Shortcuts installed on the device
            List<ResolveInfo> allShortcuts = pm.queryIntentActivities(in, 0); //That intent lists all possible shortcuts
            for (ResolveInfo ri : allShortcuts) {
                // The icon slot holds the package name; getView and the add click later pair it
                // with the class name to build an explicit intent.
                shortcuts.add(new App("shortcut", ri.activityInfo.name, ri.loadLabel(pm).toString(), ri.activityInfo.packageName));
                //((activityInfo.name) -> (the exact class of the activity that the shortcut belongs); (packge name) -> (the app called by the shortcut)
            }
            // Sorted by App's own ordering; the positions used by getView, the click handlers and
            // addedPosition all refer to this sorted order.
            Collections.sort(shortcuts);
        }

        @Override
        public int getCount() {
            return shortcuts.size();
        }

        @Override
        public App getItem(int position) {
            return shortcuts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Row views are recycled, so the holder keeps the child views found once at inflation,
            // and every value below is rebound on each call.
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

            holder.name.setText(shortcuts.get(position).getName());
            Intent iconIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
            // Resolves the creator activity from its package (kept in getIcon) and its class, so
            // the row shows that activity's own icon.
            iconIntent.setClassName(shortcuts.get(position).getIcon(), shortcuts.get(position).getIndependentName());
            ResolveInfo result = pm.resolveActivity(iconIntent, 0);
            holder.icon.setImageDrawable(result.loadIcon(pm));

            final ViewHolder finalHolder = holder;
            holder.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Remove the app and reorganize the Bar
                    sql.deleteAllSimilarApps(shortcuts.get(position).getIndependentName(), "shortcut", BarSide.SIDE);
                    startIntent();

                    //Animate...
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
                    // Dimmed and made unclickable at once, since no entry of this kind is left
                    // stored.
                    finalHolder.remove.setAlpha(alpha);
                    finalHolder.remove.setClickable(false);
                }
            });

            final ViewHolder finalHolder1 = holder;
            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addedPosition = position; //The Intent startActivityForResult doesn't allow me to give more info, like id, so i'll use that method in other to identify
                    Intent in = new Intent(Intent.ACTION_CREATE_SHORTCUT); //This intent get the Shortcuts installed on the device
                    List<ResolveInfo> allShortcuts = pm.queryIntentActivities(in, 0); //That intent lists all possible shortcuts
                    // The creation activity starts only when the package manager still offers a
                    // creator with this class name, matched by class name alone; the animation
                    // runs either way.
                    for (ResolveInfo ri : allShortcuts) {
                        if (ri.activityInfo.name.equals(shortcuts.get(position).getIndependentName())) {
                            Intent in1 = new Intent(Intent.ACTION_CREATE_SHORTCUT);
                            in1.setClassName(shortcuts.get(position).getIcon(), shortcuts.get(position).getIndependentName());
                            // The request code is ADD_SHORTCUT, which onActivityResult checks
                            // before it uses addedPosition.
                            getActivity().startActivityForResult(in1, ADD_SHORTCUT);
                        }
                    }

                    //Animate...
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
                }
            });


            // Set on every bind because a recycled row may still show the previous row's remove
            // state.
            if (sql.hasApp(shortcuts.get(position).getIndependentName(), "shortcut", BarSide.SIDE)) {
                holder.remove.setAlpha(1.0f);
                holder.remove.setClickable(true);
            } else {
                holder.remove.setAlpha(alpha);
                holder.remove.setClickable(false);
            }

            return convertView;
        }
    }

    /**
     * Holds a row's child views; getView stores it as the row's tag.
     */
    class ViewHolder {
        ImageView icon;
        TextView name;
        ImageView add;
        ImageView remove;
    }
}
