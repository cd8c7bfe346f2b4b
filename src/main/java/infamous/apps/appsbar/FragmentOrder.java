/*
 * Shows the apps stored for one bar side as an editable list, where each row can be renamed, given
 * a new icon, removed, or used to refresh the bar. OrderListAdapter reads the rows from SQLiteBase
 * for BarSide.SIDE and draws each row icon off the UI thread through BitmapWorkerTask and
 * AsyncDrawable. After each change it writes to the database and sends BarsService an "adapter"
 * command. The edit dialog offers five icon grids plus a gallery pick. The choice lives in the
 * fragment field choosenIcon, and the dialog layout lives in v, so onActivityResult can store a
 * cropped image and show its preview there. canUpdate stays false from the gallery pick until the
 * dialog closes, so update() does not rebuild the list during that time.
 */
package infamous.apps.appsbar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public class FragmentOrder extends UpdatedFragment
{
	private DragListView list;
	private OrderListAdapter adapter;
	
	/**
	 * Icon string for the row being edited. It starts as the row's current icon, and a grid tap or
	 * a cropped image replaces it. The OK button saves it, and the grid adapters compare against
	 * it to mark the current choice.
	 */
	private String choosenIcon;
	/**
	 * Request codes that onActivityResult uses to tell a gallery pick from a uCrop result.
	 */
	private final int REQUEST_PICK = 4222, REQUEST_CROP = 4221;

	/**
	 * Layout of the edit dialog that is currently open. The crop task adds its spinner and its
	 * preview image into it.
	 */
	private LinearLayout v;
	/**
	 * Spinner shown in v while a cropped image decodes. onPostExecute adds the preview only when
	 * this spinner exists.
	 */
	private ProgressBar pbar;
	
	/**
	 * False from the gallery pick until OK, Cancel or dismiss, so update() leaves the list alone
	 * while an edit is in progress.
	 */
	private boolean canUpdate = true;
	
	/**
	 * The view is inflated with no parent. Its adapter reads the current rows from the database at
	 * creation.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.listview_drag_fragment, null);
		list = (DragListView) view.findViewById(R.id.drag_listview);
		adapter = new OrderListAdapter(getActivity());
		list.setAdapter(adapter);
		return view;
	}
	
	/**
	 * Installs a fresh adapter so the rows are read again from the database. Nothing happens
	 * before the view exists, while the fragment is detached, or while canUpdate is false.
	 */
	@Override
	public void update()
	{
		if (canUpdate && (list != null) && (getActivity() != null))
		{
			list.setAdapter(new OrderListAdapter(getActivity()));
		}
	}

	/**
	 * Handles a two-step flow: a picked image starts uCrop, and uCrop's result is decoded, encoded
	 * into choosenIcon and previewed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// uCrop is started from the activity with REQUEST_CROP. It writes its output to the file
		// "cropped" in the app cache directory, and the background task reads it back from there.
		if ((requestCode == REQUEST_PICK) && (resultCode == Activity.RESULT_OK) && (data.getData() != null))
		{
			UCrop.of(data.getData(), Uri.fromFile(new File(getActivity().getCacheDir(), "cropped")))
				.withOptions(new UCrop.Options())
				.start(getActivity(), REQUEST_CROP);
		}
		
		if ((requestCode == REQUEST_CROP) && (resultCode == Activity.RESULT_OK))
		{
			// The image is decoded on a background thread. onPreExecute and onPostExecute run on
			// the UI thread, to show the spinner and then swap it for the preview.
			new AsyncTask<Intent, Void, Bitmap>()
			{
				protected Bitmap doInBackground(Intent... params)
				{
					// Largest pixel length allowed for the longer side of the stored icon.
					int size = 192;
					
					InputStream input = null;
					try
					{
						// The output URI comes from the uCrop result intent. If the file cannot be
						// opened, input stays null.
						input = getActivity().getContentResolver().openInputStream(UCrop.getOutput(params[0]));
					}
					catch (FileNotFoundException e1)
					{
						e1.printStackTrace();
					}

					// first pass only reads the image dimensions
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(input, null, options);
					try { if (input != null) input.close(); } catch (IOException e) { e.printStackTrace(); }

					// Computes the final size: the longer side is clamped to 192 and the other
					// side keeps the aspect ratio. For 800x600, ratio = 0.75, so sW = 192 and sH =
					// 144. For 300x1000, ratio = 0.3, so sH = 192 and sW = 57. A square image
					// takes the landscape branch because h > w is false.
					int w = options.outWidth;
					int h = options.outHeight;
					
					int sW = 0;
					int sH = 0;
					
					boolean isFromPortrait = (h > w) ? true : false;							
					if (isFromPortrait)
					{
						float ratio = (float)w/(float)h;
						
						if (h > size)
						{
							sH = size;							
							sW = (int)(sH * ratio);
						}
						else
						{
							sH = h;							
							sW = (int)(sH * ratio);
						}						
					}
					else
					{
						float ratio = (float)h/(float)w;
						
						if (w > size)
						{
							sW = size;							
							sH = (int)(sW * ratio);
						}
						else
						{
							sW = w;							
							sH = (int)(sW * ratio);
						}						
					}
										
					// Halves the longer side until it is at most 384 (size*2), adding one to
					// counter per halving. For w = 800: 400 gives counter 2, then 200 gives
					// counter 3, then the loop stops. BitmapFactory rounds inSampleSize down to a
					// power of two, so 3 decodes at half size (400x300) before the exact scale to
					// 192x144.
					int counter = 1;					
					if (isFromPortrait)
					{
						while (h > size*2)
						{
							h /= 2;
							counter++;
						}
						
					}
					else
					{
						while (w > size*2)
						{
							 w /= 2;
							 counter++;
						}						
					}
					
					options.inSampleSize = counter;		

					// The first stream was consumed and closed by the bounds pass, so the pixel
					// pass opens a new one.
					options.inJustDecodeBounds = false;
					try
					{
						input = getActivity().getContentResolver().openInputStream(UCrop.getOutput(params[0]));
					}
					catch (FileNotFoundException e1)
					{
						e1.printStackTrace();
					}
					Bitmap bmpDecoded = BitmapFactory.decodeStream(input, null, options);
					try { if (input != null) input.close(); } catch (IOException e) { e.printStackTrace(); }
				    
				    // Brings the subsampled bitmap to the exact sW x sH computed above, with
				    // filtering.
				    Bitmap bmpScaled = Bitmap.createScaledBitmap(bmpDecoded, sW, sH, true);
				    
				    // Stores the Base64 text of BitmapConverter's bytes. adjustIcon strips the
				    // four-character marker and decodes the remainder with the same Base64 flags.
				    String stringedBitmap = "null";
				    if (bmpScaled != null)
				    {
				    	byte[] bytes = BitmapConverter.getBytes(bmpScaled);
				        stringedBitmap = Base64.encodeToString(bytes, Base64.DEFAULT);    	
				    }
				    
				    // ":;?:" marks an icon stored as a Base64 encoded image
				    choosenIcon = (":;?:" + stringedBitmap);

					// choosenIcon is set on the background thread, before onPostExecute runs. The
					// returned bitmap is used only for the preview.
					return bmpScaled;
				}
				
				@Override
				protected void onPreExecute()
				{
					super.onPreExecute();
					
					if (v != null)
					{
						pbar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleLarge);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.gravity = Gravity.CENTER;
						pbar.setLayoutParams(lp);
						pbar.setIndeterminate(true);
						v.addView(pbar);
					}					
				}
				
				@Override
				protected void onPostExecute(Bitmap bitmap)
				{
					super.onPostExecute(bitmap);
					
					ImageView image = new ImageView(getActivity());
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
					lp.gravity = Gravity.CENTER;
					image.setLayoutParams(lp);
					
					image.setImageBitmap(bitmap);
					
					if ((v != null) && (pbar != null))
					{
						v.removeView(pbar);
						v.addView(image);
					}					
				}				
			}.execute(data);
			
		}
	}
	
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById calls.
	 */
	class ViewHolder
	{
		ImageView icon;
		TextView name;
		ImageView edit;
		ImageView remove;
		ImageView move;
	}
	
	/**
	 * Backs the list with the apps of BarSide.SIDE. List positions double as database indices for
	 * deleteApp and update, so the list order must match the stored order. The adapter also builds
	 * the edit dialog and the adapters for its icon grids.
	 */
	class OrderListAdapter extends BaseAdapter
	{
		/**
		 * Fade-in duration, in milliseconds, for a row icon once it has loaded.
		 */
		private int childAnimTime = 350;
		private ArrayList<App> apps;
		private Context c;
		
		private SQLiteBase sql;
		private SQLiteBasePreferences preferences;
		private LayoutInflater inflater;
		private Dialog d;
		
		private Resources res;
		private PackageManager pm;
		
		/**
		 * Edge length in pixels of row icons drawn by adjustIcon and of icon grid cells. padding
		 * is a tenth of it.
		 */
		private int size;
		private int padding;
		
		/**
		 * State of the row whose edit button was tapped last. The dialog's OK handler writes back
		 * to currentPosition.
		 */
		private int currentPosition;
		private String currentIcon;
		private String currentName;
		
		public OrderListAdapter(Context c)
		{
			apps = new ArrayList<App>();
			this.c = c;
			res = this.c.getResources();
			sql = new SQLiteBase(c);
			preferences = new SQLiteBasePreferences(c);
			pm = c.getPackageManager();
			// Read once here. Later edits change both this list and the database, so the two stay
			// in step without a reload.
			apps = sql.getAllApps(BarSide.SIDE);
			
			// 30dp in pixels: at density 2.0 size is 60 and padding 6, and at density 1.5 size is
			// 45 and padding 4.
			size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, res.getDisplayMetrics());
			padding = size/10;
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
		
		/**
		 * Returns the adapter's own list, so a change made through it shows in the rows after
		 * notifyDataSetChanged.
		 */
		public ArrayList<App> getListOfApps()
		{
			return apps;
		}

		/**
		 * Listeners are attached again on every call, because a recycled row may now show a
		 * different position, and each listener captures the final position.
		 */
		public View getView(final int position, View convertView, final ViewGroup parent)
		{
			ViewHolder holder = null;

			if (convertView == null)
			{
				inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.listview_drag_item_apps, null);
				holder = new ViewHolder();

				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.edit = (ImageView) convertView.findViewById(R.id.edit);
				holder.remove = (ImageView) convertView.findViewById(R.id.remove);
				holder.move = (ImageView) convertView.findViewById(R.id.move);
				
				holder.edit.setImageDrawable(res.getDrawable(R.drawable.settings));
				holder.remove.setImageDrawable(res.getDrawable(R.drawable.remove));
				holder.move.setImageDrawable(res.getDrawable(R.drawable.move));
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(apps.get(position).getName());
			// Starts an async icon load. Until it finishes, the view shows an empty AsyncDrawable
			// that points to the task.
			loadBitmap(position, holder.icon);
			
			holder.edit.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					// Setting choosenIcon to the current icon keeps the icon unchanged if OK is
					// pressed without picking one. It also lets the grids highlight the current
					// icon.
					currentPosition = position;
					currentIcon = apps.get(position).getIcon();
					choosenIcon = currentIcon;
					currentName = apps.get(position).getName();
					
					editItemDialog();
				}
			});

			holder.remove.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The list entry and the database row are removed by the same index, and then
					// BarsService is told to reload this side.
					apps.remove(position);
					notifyDataSetChanged();
					sql.deleteApp(position, BarSide.SIDE);
					startIntent();
				}
			});
			
			holder.move.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Only tells BarsService to reload. The adapter does not reorder anything
					// here.
					startIntent();
				}
			});
			
			// Touches that the child buttons do not take reach this listener, which consumes all
			// of them.
			convertView.setOnTouchListener(new OnTouchListener()
			{	
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					return true;
				}
			});

			return convertView;
		}
		
		/**
		 * cancelPotentialWork always returns true, so any load still running for this recycled
		 * view is cancelled and a new task always starts.
		 */
		public void loadBitmap(int position, ImageView imageView)
		{
			if (cancelPotentialWork(imageView))
			{
				final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
				final AsyncDrawable asyncDrawable =
						new AsyncDrawable(res, null, task);
				imageView.setImageDrawable(asyncDrawable);
				task.execute(position);
			}
		}

		/**
		 * Placeholder drawable that ties an ImageView to the task loading its icon. The weak
		 * reference does not keep the task reachable.
		 */
		class AsyncDrawable extends BitmapDrawable
		{
			private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

			public AsyncDrawable(Resources res, Bitmap bitmap,
					BitmapWorkerTask bitmapWorkerTask)
			{
				super(res, bitmap);
				bitmapWorkerTaskReference =
						new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
			}

			public BitmapWorkerTask getBitmapWorkerTask()
			{
				return bitmapWorkerTaskReference.get();
			}
		}

		/**
		 * Cancels the task attached to the view, if there is one. It returns true in every case.
		 */
		public boolean cancelPotentialWork(ImageView imageView)
		{
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

			if (bitmapWorkerTask != null)
			{
				bitmapWorkerTask.cancel(true);
			}
			return true;
		}

		/**
		 * Returns null for a null view, or when the view already shows a loaded bitmap rather than
		 * the placeholder.
		 */
		private BitmapWorkerTask getBitmapWorkerTask(ImageView imageView)
		{
			if (imageView != null)
			{
				final Drawable drawable = imageView.getDrawable();
				if (drawable instanceof AsyncDrawable)
				{
					final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
					return asyncDrawable.getBitmapWorkerTask();
				}
			}
			return null;
		}
		
		/**
		 * Holds its ImageView weakly, so a pending load does not keep a recycled row view
		 * reachable.
		 */
		class BitmapWorkerTask extends AsyncTask<Integer, Void, Bitmap>
		{
			private final WeakReference<ImageView> imageViewReference;

			public BitmapWorkerTask(ImageView imageView)
			{
				imageViewReference = new WeakReference<ImageView>(imageView);
			}

			@Override
			protected Bitmap doInBackground(Integer... params)
			{
				// The position is checked against the current list size, because a row may have
				// been removed since the task started. An out-of-range position yields null, and
				// no image is set.
				if (params[0] < apps.size())
				{
					return adjustIcon(apps.get(params[0]));
				}
				else
				{
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap)
			{

				// A cancelled task's result is dropped, even if decoding finished.
				if (isCancelled())
				{
					bitmap = null;
				}

				if (imageViewReference != null && bitmap != null)
				{
					// If the view was collected, get() returns null, getBitmapWorkerTask gives
					// null, and the identity check below fails.
					final ImageView imageView = imageViewReference.get();
					final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

					// only the task still attached to this view may set its image
					if (this == bitmapWorkerTask)
					{
						imageView.setImageBitmap(bitmap);

						AlphaAnimation alpha = new AlphaAnimation(0, 1);
						// setDuration takes milliseconds.
						alpha.setDuration(childAnimTime);
						imageView.startAnimation(alpha);
					}
				}
			}
		}
		
		/**
		 * Asks BarsService to reload this side's items. "info" carries the side and "command" the
		 * action.
		 */
		private void startIntent()
		{
			Intent i = new Intent(c, BarsService.class);
			i.putExtra("info", BarSide.SIDE);
			i.putExtra("command", "adapter");
			c.startService(i);
		}
		
		/**
		 * Grid of every launcher activity on the device. Each App gets the activity class name, a
		 * space and the package name for two of its fields, and the label for another. The list is
		 * then ordered by App's own comparison.
		 */
		private class StandardAdapter extends BaseAdapter
		{
			private ArrayList<App> infos;
			
			public StandardAdapter()
			{
				infos = new ArrayList<App>();
				Intent search = new Intent(Intent.ACTION_MAIN, null);
				search.addCategory(Intent.CATEGORY_LAUNCHER);
				ArrayList<ResolveInfo> searches = (ArrayList<ResolveInfo>) pm.queryIntentActivities(search, PackageManager.GET_ACTIVITIES);
				 
				for (ResolveInfo ri  : searches)
				{
					infos.add(new App("app", ri.activityInfo.name + " " + ri.activityInfo.packageName , ri.loadLabel(pm).toString(), ri.activityInfo.name + " " + ri.activityInfo.packageName));
				}
				
				Collections.sort(infos);
			}
			
			@Override
			public int getCount()
			{
				return infos.size();
			}

			@Override
			public App getItem(int position)
			{
				return infos.get(position);
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent)
			{
				ImageView image = null;
				
				if (convertView == null)
				{
					image = new ImageView(c);
					image.setLayoutParams(new GridView.LayoutParams(size, size));
					image.setPadding(padding, padding, padding, padding);
				}
				else
				{
					image = (ImageView) convertView;
				}
				
				// Resolves the entry's launcher activity again and draws its icon. Scaling to the
				// bitmap's own width and height produces a same-sized copy.
				Intent drawableIcon = new Intent(Intent.ACTION_MAIN);
			    drawableIcon.addCategory(Intent.CATEGORY_LAUNCHER);
			    drawableIcon.setClassName(IndependentNameHelper.loadPackage(infos.get(position).getIndependentName()),
			    		IndependentNameHelper.loadName(infos.get(position).getIndependentName()));
			    
			    ResolveInfo result = pm.resolveActivity(drawableIcon, 0);
			    Drawable d = result.loadIcon(pm);
			    Bitmap bitmap = drawableToBitmap(d);
			    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
			    Drawable icon = new BitmapDrawable(res, scaled);
			    image.setImageDrawable(icon);
			    // Marks the cell whose icon equals choosenIcon in darkBlue, to show the current
			    // choice when the dialog opens.
			    if (choosenIcon.equals(infos.get(position).getIcon())) image.setBackgroundColor(res.getColor(R.color.darkBlue));

				return image;
			}
		}
		
		
		/**
		 * Grid over the drawable resource names in Icons.Flat, all looked up in this app's
		 * package.
		 */
		private class FlatAdapter extends BaseAdapter
		{
			public FlatAdapter()
			{
			}
			
			@Override
			public int getCount()
			{
				return Icons.Flat.length;
			}

			@Override
			public String getItem(int position)
			{
				return Icons.Flat[position];
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				ImageView image = null;
				
				if (convertView == null)
				{
					image = new ImageView(c);
					image.setLayoutParams(new GridView.LayoutParams(size, size));
					image.setPadding(padding, padding, padding, padding);
				}
				else
				{
					image = (ImageView) convertView;
				}
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at a quarter of each side before scaling to the cell width. If a decoded
				// bitmap is 200x100 and size is 60, ratio = 0.5, so the cell image is 60x30.
				options.inSampleSize = 4;
				
				Bitmap bitmap = BitmapFactory.decodeResource(res, res.getIdentifier(Icons.Flat[position], "drawable", "infamous.apps.appsbar"), options);
				
				float ratio = (float)bitmap.getHeight()/(float)bitmap.getWidth();
				
				int scaledW = size;
				int scaledH = (int)(scaledW*ratio);
				
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledW, scaledH, true);				
				
				image.setImageBitmap(scaledBitmap);
				
				// Selection marking here compares resource names, because choosenIcon holds the
				// bare name after a tap in this grid.
				if (choosenIcon.equals(Icons.Flat[position])) image.setBackgroundColor(res.getColor(R.color.darkBlue));

				return image;
			}
		}
		
		
		/**
		 * Same pattern as FlatAdapter, over the names in Icons.Metro.
		 */
		private class MetroAdapter extends BaseAdapter
		{
			public MetroAdapter()
			{
			}

			@Override			
			public int getCount()
			{
				return Icons.Metro.length;
			}

			@Override
			public String getItem(int position)
			{
				return Icons.Metro[position];
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				ImageView image = null;
				
				if (convertView == null)
				{
					image = new ImageView(c);
					image.setLayoutParams(new GridView.LayoutParams(size, size));
					image.setPadding(padding, padding, padding, padding);
				}
				else
				{
					image = (ImageView) convertView;
				}

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				
				Bitmap bitmap = BitmapFactory.decodeResource(res, res.getIdentifier(Icons.Metro[position], "drawable", "infamous.apps.appsbar"), options);
				
				float ratio = (float)bitmap.getHeight()/(float)bitmap.getWidth();
				
				int scaledW = size;
				int scaledH = (int)(scaledW*ratio);
				
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledW, scaledH, true);				
				
				image.setImageBitmap(scaledBitmap);

				if (choosenIcon.equals(Icons.Metro[position])) image.setBackgroundColor(res.getColor(R.color.darkBlue));

				return image;
			}
		}
		
		
		/**
		 * Same pattern as FlatAdapter, over the names in Icons.Captiva.
		 */
		private class CaptivaAdapter extends BaseAdapter
		{
			public CaptivaAdapter()
			{
			}
			
			@Override
			public int getCount()
			{
				return Icons.Captiva.length;
			}

			@Override
			public String getItem(int position)
			{
				return Icons.Captiva[position];
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				ImageView image = null;
				
				if (convertView == null)
				{
					image = new ImageView(c);
					image.setLayoutParams(new GridView.LayoutParams(size, size));
					image.setPadding(padding, padding, padding, padding);
				}
				else
				{
					image = (ImageView) convertView;
				}
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				
				Bitmap bitmap = BitmapFactory.decodeResource(res, res.getIdentifier(Icons.Captiva[position], "drawable", "infamous.apps.appsbar"), options);
				
				float ratio = (float)bitmap.getHeight()/(float)bitmap.getWidth();
				
				int scaledW = size;
				int scaledH = (int)(scaledW*ratio);
				
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledW, scaledH, true);				
				
				image.setImageBitmap(scaledBitmap);

				if (choosenIcon.equals(Icons.Captiva[position])) image.setBackgroundColor(res.getColor(R.color.darkBlue));

				return image;
			}
		}

		
		/**
		 * Same pattern as FlatAdapter, over the names in Icons.ToolsActions.
		 */
		private class ToolsActionsAdapter extends BaseAdapter
		{
			public ToolsActionsAdapter()
			{
			}
			
			@Override
			public int getCount()
			{
				return Icons.ToolsActions.length;
			}

			@Override
			public String getItem(int position)
			{
				return Icons.ToolsActions[position];
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				ImageView image = null;
				
				if (convertView == null)
				{
					image = new ImageView(c);
					image.setLayoutParams(new GridView.LayoutParams(size, size));
					image.setPadding(padding, padding, padding, padding);
				}
				else
				{
					image = (ImageView) convertView;
				}
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				
				Bitmap bitmap = BitmapFactory.decodeResource(res, res.getIdentifier(Icons.ToolsActions[position], "drawable", "infamous.apps.appsbar"), options);
				
				float ratio = (float)bitmap.getHeight()/(float)bitmap.getWidth();
				
				int scaledW = size;
				int scaledH = (int)(scaledW*ratio);
				
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledW, scaledH, true);				
				
				image.setImageBitmap(scaledBitmap);

				if (choosenIcon.equals(Icons.ToolsActions[position])) image.setBackgroundColor(res.getColor(R.color.darkBlue));

				return image;
			}
		}

		
		/**
		 * Turns an App's icon string into a bitmap. First it tries the string as a launcher
		 * activity and draws that icon stretched to size x size. Otherwise it chooses by prefix: a
		 * leading digit means a shortcut, ":;?:" an encoded image, and anything else a drawable
		 * name in this app. If nothing gives a bitmap, it returns a 1x1 empty bitmap.
		 */
		private Bitmap adjustIcon(App app)
		{
			String iconText = app.getIcon();
			Bitmap iconBitmap = null;
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			
			Intent iconIntent = new Intent(Intent.ACTION_MAIN);
		    iconIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		    iconIntent.setClassName(IndependentNameHelper.loadPackage(app.getIcon()), IndependentNameHelper.loadName(app.getIcon()));
		    
		    ResolveInfo result = pm.resolveActivity(iconIntent, 0);
		    if (result != null)
		    {
		    	Drawable d = result.loadIcon(pm);
		    	
		    	iconBitmap = Bitmap.createBitmap(size, size, Config.ARGB_8888);
			    Canvas canvas = new Canvas(iconBitmap);
			    d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			    d.draw(canvas);
		    }
		    else
		    {
		    	// a leading digit marks a shortcut icon, ":;?:" an encoded image
		    	int mode = 0;
		    	boolean isShortcut = false;
		    	try
		    	{
		    		// Integer.valueOf on the single first character succeeds only for a digit from
		    		// 0 to 9. Any other character throws, and isShortcut stays false.
		    		mode = Integer.valueOf(String.valueOf(iconText.charAt(0)));
		    		isShortcut = true;
		    	}
		    	catch (NumberFormatException e) {};
		    	// True when the first four characters spell the encoded-image marker. It matters
		    	// only when the first character is not a digit.
		    	boolean isImage = (((iconText.charAt(0) == ':') && (iconText.charAt(1) == ';') && (iconText.charAt(2) == '?') && (iconText.charAt(3) == ':')) ? true : false);
			    
			    if (isShortcut)
				{
			    	// In mode 0, the icon is a drawable of another package.
			    	if (mode == 0)
					{
			    		String packageName = "";
						String resourceName = "";						
						boolean packageNameReaded = false;
						// Parsing starts at index 2, so the character at index 1 is skipped.
						// Characters up to the first space form the package and later ones the
						// resource name, with spaces dropped. For "0:pkg.demo ic_star",
						// packageName = "pkg.demo" and resourceName = "ic_star".
						for (int i = 2; i < iconText.length(); i++)
						{
							if (iconText.charAt(i) == ' ')
							{
								packageNameReaded = true;
							}
							else
							{
								if (!packageNameReaded)
								{
									packageName = (packageName + String.valueOf(iconText.charAt(i)));
								}
								else
								{
									resourceName = (resourceName + String.valueOf(iconText.charAt(i)));
								}
							}							
						}
						Resources resources = null;
						try
						{
							// If that package is not installed, NameNotFoundException leaves
							// iconBitmap null, and the 1x1 fallback applies.
							resources = c.getApplicationContext().getPackageManager().getResourcesForApplication(packageName);
							
							int id = resources.getIdentifier(resourceName, "drawable", packageName);
					    	Drawable d = resources.getDrawable(id);
					    	
					    	iconBitmap = Bitmap.createBitmap(size, size, Config.ARGB_8888);
						    Canvas canvas = new Canvas(iconBitmap);
						    d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
						    d.draw(canvas);
						}
						catch (NameNotFoundException e1)
						{
							e1.printStackTrace();
						}							
					}
			    	else
					{
						// Digits other than 0 carry Base64 image data from index 2 onward.
						iconText = iconText.substring(2, iconText.length());						
	
						// If Base64 decoding throws, the one-byte array remains, decodeByteArray
						// returns null, and the fallback bitmap is used.
						byte[] bytes = new byte[1];
						try
						{
							bytes = Base64.decode(iconText, Base64.DEFAULT);
				        }
				        catch (Exception e){};
					    
				        options.inJustDecodeBounds = true;
					    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
					    // The truncated width-to-size ratio is the sample size. A 192-wide image
					    // with size 60 gives 3, which the decoder rounds to 2, so the result is 96
					    // wide and not scaled to size. A ratio below 1 becomes 1.
					    int scale = (int)(((double)options.outWidth/(double)size));
					    
						if (scale > 0)
					    {
					    	options.inSampleSize = scale;
					    }
					    else
					    {
					    	options.inSampleSize = 1;
					    }
						options.inJustDecodeBounds = false;
				        
				        iconBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
					}
				}
			    else
			    {
				    if (isImage)
					{
						// Drops the four-character ":;?:" marker and decodes the rest the same way
						// as the shortcut image branch.
						iconText = iconText.substring(4, iconText.length());						
	
						byte[] bytes = new byte[1];
						try
						{
						    bytes = Base64.decode(iconText, Base64.DEFAULT);
				        }
				        catch (Exception e){};
					    
				        options.inJustDecodeBounds = true;
					    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
					    int scale = (int)(((double)options.outWidth/(double)size));
					    
						if (scale > 0)
					    {
					    	options.inSampleSize = scale;
					    }
					    else
					    {
					    	options.inSampleSize = 1;
					    }
						options.inJustDecodeBounds = false;
				        
				        iconBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
					}	    
				    else
					{
						options.inJustDecodeBounds = true;
					    // The name is looked up as a drawable in this app's package, and the same
					    // width-based sample size is applied.
					    BitmapFactory.decodeResource(res, res.getIdentifier(iconText, "drawable", "infamous.apps.appsbar"), options);
					    int scale = (int)(((double)options.outWidth/(double)size));
					    
						if (scale > 0)
					    {
					    	options.inSampleSize = scale;
					    }
					    else
					    {
					    	options.inSampleSize = 1;
					    }
						options.inJustDecodeBounds = false;
						
						iconBitmap = BitmapFactory.decodeResource(res, res.getIdentifier(iconText, "drawable", "infamous.apps.appsbar"), options);
					}
			    }
		    }		    

			// Callers always receive a non-null bitmap.
			if (iconBitmap == null) iconBitmap = Bitmap.createBitmap(1, 1, Config.ARGB_8888);
			
			return iconBitmap;
		}
		
		
		/**
		 * Builds the edit dialog for the row captured in currentPosition, currentIcon and
		 * currentName. It stores the layout in the fragment's v, so onActivityResult can add the
		 * preview to the open dialog.
		 */
		private void editItemDialog()
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(c); 
			builder.setTitle(res.getString(R.string.edit));
			
			v = null;
			FragmentOrder.this.v = ((LinearLayout) LayoutInflater.from(c).inflate(R.layout.edit_item, null));			
			
			final EditText editName = (EditText) v.findViewById(R.id.edit_name);
			editName.setText(currentName);
			
			final RadioGroup groupIcons = (RadioGroup) v.findViewById(R.id.groupIcon);
			
			final RadioButton standardIcons = (RadioButton) v.findViewById(R.id.standardIcons);
			final RadioButton flatIcons = (RadioButton) v.findViewById(R.id.flatIcons);
			final RadioButton captivaIcons = (RadioButton) v.findViewById(R.id.captivaIcons);
			final RadioButton metroIcons = (RadioButton) v.findViewById(R.id.metroIcons);
			final RadioButton toolsActionsIcons = (RadioButton) v.findViewById(R.id.toolsactionsIcons);
			final RadioButton chooseImage = (RadioButton) v.findViewById(R.id.chooseimage);
			
			// The standard grid is shown first, to match the radio button checked here.
			standardIcons.setChecked(true);
			chooseImage.setVisibility(View.VISIBLE);
			
			v.setBackgroundColor(res.getColor(R.color.white));
			editName.setTextColor(Color.BLACK);
			standardIcons.setTextColor(Color.BLACK);
			flatIcons.setTextColor(Color.BLACK);
			captivaIcons.setTextColor(Color.BLACK);
			metroIcons.setTextColor(Color.BLACK);
			toolsActionsIcons.setTextColor(Color.BLACK);
			chooseImage.setTextColor(Color.BLACK);
			
			final FixedGridView standard = (FixedGridView) v.findViewById(R.id.standard);
			final FixedGridView flat = (FixedGridView) v.findViewById(R.id.flat);
			final FixedGridView captiva = (FixedGridView) v.findViewById(R.id.captiva);
			final FixedGridView metro = (FixedGridView) v.findViewById(R.id.metro);
			final FixedGridView toolsactions = (FixedGridView) v.findViewById(R.id.toolsactions);
			
			standard.setAdapter(new StandardAdapter());
			flat.setAdapter(new FlatAdapter());
			captiva.setAdapter(new CaptivaAdapter());
			metro.setAdapter(new MetroAdapter());
			toolsactions.setAdapter(new ToolsActionsAdapter());
			
			standard.setVisibility(View.VISIBLE);
			flat.setVisibility(View.GONE);
			metro.setVisibility(View.GONE);
			captiva.setVisibility(View.GONE);
			toolsactions.setVisibility(View.GONE);
			
			// The pick is started from the activity with REQUEST_PICK, and canUpdate is cleared
			// until the dialog closes. Hiding every grid leaves room in v for the spinner and the
			// preview.
			chooseImage.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(Intent.ACTION_PICK, Images.Media.EXTERNAL_CONTENT_URI);
					getActivity().startActivityForResult(i, REQUEST_PICK);
					
					canUpdate = false;
					
					standard.setVisibility(View.GONE);
					flat.setVisibility(View.GONE);
					metro.setVisibility(View.GONE);
					captiva.setVisibility(View.GONE);
					toolsactions.setVisibility(View.GONE);
				}
			});
			
			// Shows only the grid that matches the checked radio button.
			groupIcons.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{				
				public void onCheckedChanged(RadioGroup group, int checkedId)
				{
					if (checkedId == R.id.standardIcons)
					{
						standard.setVisibility(View.VISIBLE);
						flat.setVisibility(View.GONE);
						metro.setVisibility(View.GONE);
						captiva.setVisibility(View.GONE);
						toolsactions.setVisibility(View.GONE);
					}
					else if (checkedId == R.id.flatIcons)
					{
						standard.setVisibility(View.GONE);
						flat.setVisibility(View.VISIBLE);
						metro.setVisibility(View.GONE);
						captiva.setVisibility(View.GONE);
						toolsactions.setVisibility(View.GONE);						
					}
					else if (checkedId == R.id.metroIcons)
					{
						standard.setVisibility(View.GONE);
						flat.setVisibility(View.GONE);
						metro.setVisibility(View.VISIBLE);
						captiva.setVisibility(View.GONE);
						toolsactions.setVisibility(View.GONE);						
					}
					else if (checkedId == R.id.captivaIcons)
					{
						standard.setVisibility(View.GONE);
						flat.setVisibility(View.GONE);
						metro.setVisibility(View.GONE);
						captiva.setVisibility(View.VISIBLE);
						toolsactions.setVisibility(View.GONE);						
					}
					else if (checkedId == R.id.toolsactionsIcons)
					{
						standard.setVisibility(View.GONE);
						flat.setVisibility(View.GONE);
						metro.setVisibility(View.GONE);
						captiva.setVisibility(View.GONE);
						toolsactions.setVisibility(View.VISIBLE);						
					}
				}
			});
			
			// A tap stores the entry's icon string as choosenIcon. It paints every child currently
			// in the grid white and the tapped cell blue. The standard grid stores the App's icon
			// string, and the other grids store the bare resource name.
			standard.setOnItemClickListener(new OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{					
					choosenIcon = ((StandardAdapter) standard.getAdapter()).getItem(position).getIcon();
					
					for (int i = 0; i < parent.getChildCount(); i++)
					{
						parent.getChildAt(i).setBackgroundColor(res.getColor(R.color.white));
					}
					
					view.setBackgroundColor(res.getColor(R.color.blue));
				}
			});	
			
			flat.setOnItemClickListener(new OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{					
					choosenIcon = ((FlatAdapter) flat.getAdapter()).getItem(position);
					
					for (int i = 0; i < parent.getChildCount(); i++)
					{
						parent.getChildAt(i).setBackgroundColor(res.getColor(R.color.white));
					}
					
					view.setBackgroundColor(res.getColor(R.color.blue));
				}
			});
			
			metro.setOnItemClickListener(new OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{					
					choosenIcon = ((MetroAdapter) metro.getAdapter()).getItem(position);
					
					for (int i = 0; i < parent.getChildCount(); i++)
					{
						parent.getChildAt(i).setBackgroundColor(res.getColor(R.color.white));
					}
					
					view.setBackgroundColor(res.getColor(R.color.blue));
				}
			});
			
			captiva.setOnItemClickListener(new OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{					
					choosenIcon = ((CaptivaAdapter) captiva.getAdapter()).getItem(position);
					
					for (int i = 0; i < parent.getChildCount(); i++)
					{
						parent.getChildAt(i).setBackgroundColor(res.getColor(R.color.white));
					}
					
					view.setBackgroundColor(res.getColor(R.color.blue));
				}
			});
			
			toolsactions.setOnItemClickListener(new OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{					
					choosenIcon = ((ToolsActionsAdapter) toolsactions.getAdapter()).getItem(position);
					
					for (int i = 0; i < parent.getChildCount(); i++)
					{
						parent.getChildAt(i).setBackgroundColor(res.getColor(R.color.white));
					}
					
					view.setBackgroundColor(res.getColor(R.color.blue));
				}
			});
			
			builder.setView(v);	
			
			// Writes the new icon and name to the row, both in the list and in the database at
			// currentPosition, refreshes the bar, and re-enables update().
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					apps.get(currentPosition).setIcon(choosenIcon);
					apps.get(currentPosition).setName(editName.getText().toString());
					notifyDataSetChanged();
					
					SQLiteBase sql = new SQLiteBase(c);
					sql.update(currentPosition, choosenIcon, editName.getText().toString(), BarSide.SIDE);
					
					startIntent();
					
					canUpdate = true;
				}
			});
			
			builder.setNegativeButton(res.getString(R.string.cancel), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					canUpdate = true;
				}
			});
			
			// Also clears the update block when the dialog closes by back press or an outside tap.
			builder.setOnDismissListener(new OnDismissListener()
			{				
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					canUpdate = true;
				}
			});
			
			builder.create().show();
		}
		
		/**
		 * Returns the drawable's own bitmap when it is a BitmapDrawable that holds one. Otherwise
		 * it renders the drawable at its intrinsic size, or at 1x1 when that size is not positive,
		 * as with a plain color drawable.
		 */
		private Bitmap drawableToBitmap (Drawable drawable)
		{

		    Bitmap bitmap = null;

		    if (drawable instanceof BitmapDrawable)
		    {
		        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
		        if(bitmapDrawable.getBitmap() != null)
		        {
		            return bitmapDrawable.getBitmap();
		        }
		    }

		    if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
		    {
		        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		    }
		    else
		    {
		        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		    }

		    Canvas canvas = new Canvas(bitmap);
		    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		    drawable.draw(canvas);
		    return bitmap;
		}
	}
}
