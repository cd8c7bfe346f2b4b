/*
 * Runs the main screen where the left and right bars are configured, one page per bar and
 * category, chosen from a navigation drawer. A drawer row writes the side and category into the
 * static BarSide fields, builds the new page with chooseFragment, sets the toolbar title and
 * closes the drawer after a short delay; the new page enters the container only in onDrawerClosed.
 * On start the overlay permission is checked, and once it is held the bar and actions services are
 * started. Swap, copy and import/export dialogs change stored data at once and refresh the current
 * page when closed. The static fragment field is shared with two nested receivers, which refresh
 * that page when broadcasts arrive.
 */
package infamous.apps.appsbar;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.plus.PlusOneButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.List;

public class MainActivity extends AppCompatActivity {
	/**
	 * Request code handed to the +1 button each time the activity resumes.
	 */
	private final int PLUS_ONE_REQUEST_CODE = 0;
	private final String URL = "https://play.google.com/store/apps/details?id=infamous.apps.appsbar";
	private Context context;
	private Resources res;
	/**
	 * Selection markers, one per drawer row. closeAll hides all twelve and each row click then
	 * shows its own, so after any click exactly one is visible.
	 */
	private View pl1, pl2, pl3, pl4, pl5, pl6, pr1, pr2, pr3, pr4, pr5, pr6;
	/**
	 * Clickable drawer rows for the six pages of each side, plus the rows that open the swap,
	 * copy, import/export and permission actions.
	 */
	private RelativeLayout pappsl, pshortcutsl, ptoolsl, pactionsl, porderl, psettingsl,
			pappsr, pshortcutsr, ptoolsr, pactionsr, porderr, psettingsr, pcopy, pswap,
			pie, pp;
	private PlusOneButton plusOneButton;
	private DrawerLayout menu;
	private ActionBarDrawerToggle drawerToggle;
	private Toolbar toolbar;
	private SQLiteBasePreferences preferences;
	private CheckBox text_autostart, text_notification;
	/**
	 * Each flag is reset when its dialog is built and set by any button in it. OK and cancel read
	 * it to decide whether the current page must call update().
	 */
	private boolean ieChanged, copyChanged, swapChanged;
	/**
	 * Assigned in onCreate before any drawer listener can fire, because onDrawerClosed uses it.
	 */
	FragmentManager fm;
	/**
	 * Static so that the static nested receivers, which have no activity instance, can reach the
	 * page on screen. It stays null until onCreate runs and is reassigned by every chooseFragment
	 * call.
	 */
	static UpdatedFragment fragment;

	/**
	 * The three request codes below are told apart in onActivityResult: overlay permission, bar
	 * database import and preferences import.
	 */
	private static final int REQUEST_CODE = 4999;
	private static final int REQUEST_IMPORT_APPSBAR_CODE = 4551;
	private static final int REQUEST_IMPORT_PREFERENCES_CODE = 4552;
	/**
	 * Delay in milliseconds before the drawer is closed after a row click.
	 */
	private int closeDelay = 50;
	private Handler closeMenu = new Handler();
	/**
	 * Closing the drawer is what triggers onDrawerClosed, which puts the newly chosen page into
	 * the container.
	 */
	private Runnable closeDrawerTask = new Runnable() {
		@Override
		public void run() {
			menu.closeDrawer(Gravity.LEFT);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = this;
		res = context.getResources();
		preferences = new SQLiteBasePreferences(context);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(Color.WHITE);
		setSupportActionBar(toolbar);

		menu = (DrawerLayout) findViewById(R.id.menu);
		
		// The toggle links the toolbar's menu icon to the drawer and also serves as its listener,
		// so page swaps hook into the close event.
		drawerToggle = new ActionBarDrawerToggle(this, menu, toolbar, 
				R.string.drawerOpen, R.string.drawerClose) {

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// A row click builds a new instance that is not added yet, so it replaces the old
				// page. Opening and closing the drawer without a choice finds the current page
				// already added and commits nothing.
				if (!fragment.isAdded())
					fm.beginTransaction().replace(R.id.container, fragment).commit();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}

		};
		menu.setDrawerListener(drawerToggle);

		// menu to fragmenty
		fm = getSupportFragmentManager();

		// BarSide must be set before buildTitleOfBar and chooseFragment, because both read it.
		// Left/apps is the start page, matching the pl1 marker shown below.
		BarSide.SIDE = "left";
		BarSide.CATEGORY = "apps";
		getSupportActionBar().setTitle(buildTitleOfBar());
		fragment = this.chooseFragment();
		// replace: a page restored from saved state gives way, so the container holds only the
		// one that the static field tracks.
		fm.beginTransaction().replace(R.id.container, fragment).commit();

		// jesli nie ma uprawnien do otwarcia okna
		if (!canDrawOverlayViews()) {
			// The result comes back in onActivityResult under REQUEST_CODE, which starts the
			// services or finishes the activity. If no settings screen can handle the intent, only
			// a toast is shown and the services are not started here.
			try {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, REQUEST_CODE);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(context, res.getString(R.string.grantPermission), Toast.LENGTH_LONG).show();
			}
		}
		else
			startIntent();

		// Each of the three action rows below opens its dialog; the dialogs modify stored data
		// themselves.
		pswap = (RelativeLayout) findViewById(R.id.pswap);
		pswap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				swapDialog();
			}
		});

		pcopy = (RelativeLayout) findViewById(R.id.pcopy);
		pcopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copyDialog();
			}
		});

		pie = (RelativeLayout) findViewById(R.id.pie);
		pie.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before M, storage permission is granted at install, so the dialog opens
				// directly. On M and later, request code 5 comes back through
				// onRequestPermissionsResult, which opens the dialog once the permission is
				// granted. It is asked again after an earlier refusal.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								5);
					} else {
						ieDialog();
					}
				}
				else {
					ieDialog();
				}
			}
		});

		// The permission row is shown only from M on, since runtime permissions exist only there.
		pp = (RelativeLayout) findViewById(R.id.pp);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			pp.setVisibility(View.VISIBLE);
		}
		else {
			pp.setVisibility(View.GONE);
		}
		pp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// READ_CONTACTS and CALL_PHONE are requested separately under codes 3 and 4.
				// onRequestPermissionsResult acts only on code 5, so these answers trigger nothing
				// here beyond super. The granted toast appears only if both were already held at
				// click time; a request made in this click leaves its flag false, so the info
				// toast shows instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					boolean permission1 = false, permission2 = false;
					if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
							!= PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_CONTACTS},
								3);
					} else {
						permission1 = true;
					}

					if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE)
							!= PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CALL_PHONE},
								4);
					} else {
						permission2 = true;
					}

					if (permission1 && permission2) {
						Toast.makeText(context, res.getString(R.string.permissionsGranted), Toast.LENGTH_LONG).show();
					}
					else {
						Toast.makeText(context, res.getString(R.string.permissionsInfo), Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		// Both checkboxes default to checked when their key has never been stored, and every
		// change is written straight back to the preferences.
		text_autostart = (CheckBox) findViewById(R.id.text_autostart);
		text_autostart.setChecked(preferences.getBoolean("autostart", true));
		text_autostart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				preferences.putBoolean("autostart", isChecked);
			}
		});

		text_notification = (CheckBox) findViewById(R.id.text_notification);
		text_notification.setChecked(preferences.getBoolean("notification", true));
		text_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// After saving, BarsService receives the "notification" command for both bars.
				// Turning the option off also shows a warning dialog.
				preferences.putBoolean("notification", isChecked);
				
				Intent intent = new Intent(context, BarsService.class);
				intent.putExtra("info", "both");
				intent.putExtra("command", "notification");
				context.startService(intent);
				
				if (!isChecked) {
					showWarning(context);
				}
			}
		});
		
		plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);

		// Rows and markers are looked up in pairs; closeAll and the click handlers expect every
		// marker to be non-null.
		pappsl = (RelativeLayout) findViewById(R.id.pappsl);
		pl1 = findViewById(R.id.pl1);
		pshortcutsl = (RelativeLayout) findViewById(R.id.pshortcutsl);
		pl2 = findViewById(R.id.pl2);
		ptoolsl = (RelativeLayout) findViewById(R.id.ptoolsl);
		pl3 = findViewById(R.id.pl3);
		pactionsl = (RelativeLayout) findViewById(R.id.pactionsl);
		pl4 = findViewById(R.id.pl4);
        porderl = (RelativeLayout) findViewById(R.id.porderl);
		pl5 = findViewById(R.id.pl5);
		psettingsl = (RelativeLayout) findViewById(R.id.psettingsl);
		pl6 = findViewById(R.id.pl6);

        // The actions row is shown only from Jelly Bean on; below that it is removed from the
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            pactionsl.setVisibility(View.VISIBLE);
        }
        else {
            pactionsl.setVisibility(View.GONE);
        }

		// Matches the start page chosen above, left bar with apps, which is already in the
		// container.
		pl1.setVisibility(View.VISIBLE);
		// Every row handler follows the same order: clear markers, set BarSide, build the page,
		// set the title, show the marker, schedule the drawer close. BarSide must be written first
		// because chooseFragment and buildTitleOfBar both read it.
		pappsl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closeAll();
				BarSide.SIDE = "left";
				BarSide.CATEGORY = "apps";
				// chooseFragment also assigns the static field itself; the page is committed
				// later, when the drawer closes.
				fragment = chooseFragment();
				getSupportActionBar().setTitle(buildTitleOfBar());
				pl1.setVisibility(View.VISIBLE);
				closeMenu.postDelayed(closeDrawerTask, closeDelay);
			}

		});
		pshortcutsl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closeAll();
				BarSide.SIDE = "left";
				BarSide.CATEGORY = "shortcuts";
				fragment = chooseFragment();
				getSupportActionBar().setTitle(buildTitleOfBar());
				pl2.setVisibility(View.VISIBLE);
				closeMenu.postDelayed(closeDrawerTask, closeDelay);
			}

		});
		ptoolsl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closeAll();
				BarSide.SIDE = "left";
				BarSide.CATEGORY = "tools";
				fragment = chooseFragment();
				getSupportActionBar().setTitle(buildTitleOfBar());
				pl3.setVisibility(View.VISIBLE);
				closeMenu.postDelayed(closeDrawerTask, closeDelay);
			}

		});
		pactionsl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closeAll();
                // Checked before the switch: if the actions service is not enabled, an explanation
                // dialog opens, but the page still changes.
                checkAccessibility();
				BarSide.SIDE = "left";
				BarSide.CATEGORY = "actions";
				fragment = chooseFragment();
				getSupportActionBar().setTitle(buildTitleOfBar());
				pl4.setVisibility(View.VISIBLE);
				closeMenu.postDelayed(closeDrawerTask, closeDelay);
			}

		});
        porderl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeAll();
                BarSide.SIDE = "left";
                BarSide.CATEGORY = "order";
                fragment = chooseFragment();
                getSupportActionBar().setTitle(buildTitleOfBar());
                pl5.setVisibility(View.VISIBLE);
                closeMenu.postDelayed(closeDrawerTask, closeDelay);
            }

        });
		psettingsl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closeAll();
				BarSide.SIDE = "left";
				BarSide.CATEGORY = "settings";
				fragment = chooseFragment();
				getSupportActionBar().setTitle(buildTitleOfBar());
				pl6.setVisibility(View.VISIBLE);
				closeMenu.postDelayed(closeDrawerTask, closeDelay);
			}

		});

		// Right-side rows mirror the left ones; only BarSide.SIDE and the pr markers differ.
		pappsr = (RelativeLayout) findViewById(R.id.pappsr);
		pr1 = findViewById(R.id.pr1);
		pshortcutsr = (RelativeLayout) findViewById(R.id.pshortcutsr);
		pr2 = findViewById(R.id.pr2);
		ptoolsr = (RelativeLayout) findViewById(R.id.ptoolsr);
		pr3 = findViewById(R.id.pr3);
		pactionsr = (RelativeLayout) findViewById(R.id.pactionsr);
		pr4 = findViewById(R.id.pr4);
        porderr = (RelativeLayout) findViewById(R.id.porderr);
		pr5 = findViewById(R.id.pr5);
		psettingsr = (RelativeLayout) findViewById(R.id.psettingsr);
		pr6 = findViewById(R.id.pr6);

        // Same Jelly Bean rule as for the left actions row.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            pactionsr.setVisibility(View.VISIBLE);
        }
        else {
            pactionsr.setVisibility(View.GONE);
        }

		// Right bar, apps page. The same sequence as the left handlers, with SIDE set to "right".
		pappsr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closeAll();
				BarSide.SIDE = "right";
				BarSide.CATEGORY = "apps";
				fragment = chooseFragment();
				getSupportActionBar().setTitle(buildTitleOfBar());
				pr1.setVisibility(View.VISIBLE);
				closeMenu.postDelayed(closeDrawerTask, closeDelay);
			}

		});
		pshortcutsr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closeAll();
				BarSide.SIDE = "right";
				BarSide.CATEGORY = "shortcuts";
				fragment = chooseFragment();
				getSupportActionBar().setTitle(buildTitleOfBar());
				pr2.setVisibility(View.VISIBLE);
				closeMenu.postDelayed(closeDrawerTask, closeDelay);
			}

		});
		ptoolsr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closeAll();
				BarSide.SIDE = "right";
				BarSide.CATEGORY = "tools";
				fragment = chooseFragment();
				getSupportActionBar().setTitle(buildTitleOfBar());
				pr3.setVisibility(View.VISIBLE);
				closeMenu.postDelayed(closeDrawerTask, closeDelay);
			}

		});
		pactionsr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closeAll();
                // Same accessibility check as on the left before switching to the actions page.
                checkAccessibility();
				BarSide.SIDE = "right";
				BarSide.CATEGORY = "actions";
				fragment = chooseFragment();
				getSupportActionBar().setTitle(buildTitleOfBar());
				pr4.setVisibility(View.VISIBLE);
				closeMenu.postDelayed(closeDrawerTask, closeDelay);
			}

		});
        porderr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                closeAll();
				BarSide.SIDE = "right";
				BarSide.CATEGORY = "order";
                fragment = chooseFragment();
				getSupportActionBar().setTitle(buildTitleOfBar());
                pr5.setVisibility(View.VISIBLE);
				closeMenu.postDelayed(closeDrawerTask, closeDelay);
            }

        });
		psettingsr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closeAll();
				BarSide.SIDE = "right";
				BarSide.CATEGORY = "settings";
				fragment = chooseFragment();
				getSupportActionBar().setTitle(buildTitleOfBar());
				pr6.setVisibility(View.VISIBLE);
				closeMenu.postDelayed(closeDrawerTask, closeDelay);
			}

		});
	}

	/**
	 * Only request code 5, the storage permission asked by the import/export row, leads anywhere.
	 * An empty result array from a cancelled request fails the length check, and the dialog stays
	 * closed.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// If request is cancelled, the result arrays are empty.
		if (requestCode == 5 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			ieDialog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Initialized on every resume rather than once, so the button shows its current state each
		// time the screen comes back.
		plusOneButton.initialize(URL, PLUS_ONE_REQUEST_CODE);
	}

	/**
	 * INVISIBLE rather than GONE keeps each marker's space in the layout, so the rows keep their
	 * size when the selection moves.
	 */
	private void closeAll() {
		pl1.setVisibility(View.INVISIBLE);
		pl2.setVisibility(View.INVISIBLE);
		pl3.setVisibility(View.INVISIBLE);
		pl4.setVisibility(View.INVISIBLE);
        pl5.setVisibility(View.INVISIBLE);
        pl6.setVisibility(View.INVISIBLE);
		pr1.setVisibility(View.INVISIBLE);
		pr2.setVisibility(View.INVISIBLE);
		pr3.setVisibility(View.INVISIBLE);
		pr4.setVisibility(View.INVISIBLE);
        pr5.setVisibility(View.INVISIBLE);
        pr6.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle must see configuration changes, such as rotation, to keep its icon in step
		// with the drawer.
		drawerToggle.onConfigurationChanged(newConfig);
	}
	
	/**
	 * The three buttons act on the stored data immediately, not when OK is pressed, and the dialog
	 * stays open between presses. Both OK and cancel (back key or touch outside) refresh the
	 * current page, but only if some button was pressed.
	 */
	private void swapDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(context.getString(R.string.swapLower));
    	View view = LayoutInflater.from(context).inflate(R.layout.swap, null);
    	
    	Button swapIcons = (Button) view.findViewById(R.id.swapIcons);
    	Button swapSettings = (Button) view.findViewById(R.id.swapSettings);
    	Button swapIconsAndSettings = (Button) view.findViewById(R.id.swapIconsAndSettings);

    	// Reset on every opening, so a swap done in an earlier dialog does not cause a refresh
    	// now.
    	swapChanged = false;
		
    	swapIcons.setOnClickListener(new View.OnClickListener() {
    		
			@Override
			public void onClick(View v) {
				SQLiteBase sql = new SQLiteBase(context);
				sql.swapIcons();
				swapChanged = true;
			}
			
		});
    	
    	swapSettings.setOnClickListener(new View.OnClickListener() {
    		
			@Override
			public void onClick(View v) {
				SQLiteBasePreferences sqlPrefs = new SQLiteBasePreferences(context);
				sqlPrefs.swapPreferences();
				swapChanged = true;
			}
			
		});
    	
    	swapIconsAndSettings.setOnClickListener(new View.OnClickListener() {
    		
			@Override
			public void onClick(View v) {
				// Icons are swapped first, then preferences; each uses its own database helper.
				SQLiteBase sql = new SQLiteBase(context);
				sql.swapIcons();
				SQLiteBasePreferences sqlPrefs = new SQLiteBasePreferences(context);
				sqlPrefs.swapPreferences();
				swapChanged = true;
			}
			
		});

    	builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

	        @Override
	        public void onClick(DialogInterface dialogInterface, int i) {
	        	if (swapChanged)
	        		fragment.update();
	        }
    	});
    	
    	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (swapChanged) {
					fragment.update();
        		}
			}
		});
    	
    	builder.setView(view);
    	Dialog alertDialog = builder.create();
    	alertDialog.show();
    }
	
	/**
	 * Built like the swap dialog: each button copies at once and sets copyChanged, and closing
	 * refreshes the page only if that flag is set. Each button passes the side named first in its
	 * id, "left" for the LToR buttons and "right" for the RToL ones.
	 */
	private void copyDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(context.getString(R.string.copyLower));
    	View view = LayoutInflater.from(context).inflate(R.layout.copy, null);

    	Button iconsLToR = (Button) view.findViewById(R.id.iconsLToR);
    	Button iconsRToL = (Button) view.findViewById(R.id.iconsRToL);
    	Button settingsLToR = (Button) view.findViewById(R.id.settingsLToR);
    	Button settingsRToL = (Button) view.findViewById(R.id.settingsRToL);
		
    	copyChanged = false;
    	
    	iconsLToR.setOnClickListener(new View.OnClickListener() {
    		
			@Override
			public void onClick(View v) {
				SQLiteBase sql = new SQLiteBase(context);
				sql.copyIcons("left");
				copyChanged = true;
			}
			
		});
    	
    	iconsRToL.setOnClickListener(new View.OnClickListener() {
    		
			@Override
			public void onClick(View v) {
				SQLiteBase sql = new SQLiteBase(context);
				sql.copyIcons("right");
				copyChanged = true;
			}
			
		});

    	settingsLToR.setOnClickListener(new View.OnClickListener() {
    		
			@Override
			public void onClick(View v) {
				SQLiteBasePreferences sqlPrefs = new SQLiteBasePreferences(context);
				sqlPrefs.copyPreferences("left");
				copyChanged = true;
			}
			
		});
    	
    	settingsRToL.setOnClickListener(new View.OnClickListener() {
    		
			@Override
			public void onClick(View v) {
				SQLiteBasePreferences sqlPrefs = new SQLiteBasePreferences(context);
				sqlPrefs.copyPreferences("right");
				copyChanged = true;
			}
			
		});
    	
    	builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

	        @Override
	        public void onClick(DialogInterface dialogInterface, int i) {
	        	if (copyChanged)
	        		fragment.update();
	        }
    	});
    	
    	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (copyChanged) {
					fragment.update();
        		}
			}
		});
    	
    	builder.setView(view);
    	Dialog alertDialog = builder.create();
    	alertDialog.show();
    }
    
    /**
     * Exports run at once inside the click. Imports only open a file picker; the import itself
     * runs in onActivityResult under REQUEST_IMPORT_APPSBAR_CODE or
     * REQUEST_IMPORT_PREFERENCES_CODE, while this dialog can still be open.
     */
    private void ieDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(context.getString(R.string.ieLower));
    	View view = LayoutInflater.from(context).inflate(R.layout.ie, null);

    	Button exportIcons = (Button) view.findViewById(R.id.exportIcons);
    	Button importIcons = (Button) view.findViewById(R.id.importIcons);
    	Button exportSettings = (Button) view.findViewById(R.id.exportSettings);
    	Button importSettings = (Button) view.findViewById(R.id.importSettings);
		
    	ieChanged = false;
		
    	exportIcons.setOnClickListener(new View.OnClickListener() {
    		
			@Override
			public void onClick(View v) {
				// The flag is set for exports too, and before the picker is opened, so closing the
				// dialog refreshes the page even when nothing was imported.
				ieChanged = true;
				
				SQLiteBase sql = new SQLiteBase(context);
				sql.exportDatabse();
			}
			
		});

    	importIcons.setOnClickListener(new View.OnClickListener() {
    		
			@Override
			public void onClick(View v) {
				ieChanged = true;
				
				try {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("*/*");
					startActivityForResult(intent, REQUEST_IMPORT_APPSBAR_CODE);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context, context.getResources().getString(R.string.errorExplorer), Toast.LENGTH_LONG).show();
				}
			}
			
		});
    	
    	exportSettings.setOnClickListener(new View.OnClickListener() {
    		
			@Override
			public void onClick(View v) {
				ieChanged = true;
				
				SQLiteBasePreferences sqlPrefs = new SQLiteBasePreferences(context);
				sqlPrefs.exportDatabase();
			}
			
		});

    	importSettings.setOnClickListener(new View.OnClickListener() {
    		
			@Override
			public void onClick(View v) {
				ieChanged = true;
				
				try {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("*/*");
					startActivityForResult(intent, REQUEST_IMPORT_PREFERENCES_CODE);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context, context.getResources().getString(R.string.errorExplorer), Toast.LENGTH_LONG).show();
				}
			}
			
		});
    	
    	builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

	        @Override
	        public void onClick(DialogInterface dialogInterface, int i) {
	        	if (ieChanged)
	        		fragment.update();
	        }
    	});
    	
    	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (ieChanged) {
					fragment.update();
        		}
			}
		});
    	
    	builder.setView(view);
    	Dialog alertDialog = builder.create();
    	alertDialog.show();
    }
	
	/**
	 * Joins the bar name and the category name with " - ". Example: SIDE "right" and CATEGORY
	 * "tools" give the rightBarLower string, " - ", then the toolsLower string. Any side other
	 * than "left" counts as right, and an unknown category leaves the part after the dash empty.
	 */
	private String buildTitleOfBar() {
		String bar = "", category = "";
		
		if (BarSide.SIDE.equals("left")) {
			bar = res.getString(R.string.leftBarLower);
		}
		else {
			bar = res.getString(R.string.rightBarLower);
		}
		
		if (BarSide.CATEGORY.equals("apps")) {
			category = res.getString(R.string.appsLower);
		}
		else if (BarSide.CATEGORY.equals("shortcuts")) {
			category = res.getString(R.string.shortcutsLower);
		}
		else if (BarSide.CATEGORY.equals("tools")) {
			category = res.getString(R.string.toolsLower);
		}
		else if (BarSide.CATEGORY.equals("actions")) {
			category = res.getString(R.string.actionsLower);
		}
        else if (BarSide.CATEGORY.equals("order")) {
            category = res.getString(R.string.orderLower);
        }
		else if (BarSide.CATEGORY.equals("settings")) {
			category = res.getString(R.string.settingsLower);
		}
		
		return bar + " - " + category;
	}
	
	/**
	 * Writes the result into the static field as well as returning it. Each call builds a new
	 * instance, so picking the category already on screen still replaces the page when the drawer
	 * closes. Any category outside the six known ones yields null.
	 */
	private UpdatedFragment chooseFragment() {
		fragment = null;
		
		if (BarSide.CATEGORY.equals("apps")) {
			fragment = new FragmentApps();
		}
		else if (BarSide.CATEGORY.equals("shortcuts")) {
			fragment = new FragmentShortcuts();
		}
		else if (BarSide.CATEGORY.equals("tools")) {
			fragment = new FragmentTools();
		}
		else if (BarSide.CATEGORY.equals("actions")) {
			fragment = new FragmentActions();
		}
        else if (BarSide.CATEGORY.equals("order")) {
            fragment = new FragmentOrder();
        }
		else if (BarSide.CATEGORY.equals("settings")) {
			fragment = new FragmentSettings();
		}
		
		return fragment;
	}
	
	/**
	 * Shown when the notification option is turned off. The OK listener is empty and only lets the
	 * button dismiss the dialog.
	 */
	private void showWarning(Context context) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(context.getString(R.string.warning));
    	View view = LayoutInflater.from(context).inflate(R.layout.info_warning, null);
    	builder.setView(view);
    	builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { }
    	});
    	
    	AlertDialog alertDialog = builder.create();
    	alertDialog.show();
    }
	
	/**
	 * Static so that code without this activity can show it given any Context that can host a
	 * dialog. A touch outside does not close it; the button opens the system accessibility
	 * settings and cancels the dialog.
	 */
	public static void showAccessibilityInfo(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context); 
		builder.setTitle(context.getString(R.string.read_it));
		View view = LayoutInflater.from(context).inflate(R.layout.info_accessibility, null);
		TextView goText = (TextView) view.findViewById(R.id.go_text);
		Button go = (Button) view.findViewById(R.id.go);
		builder.setView(view);
		
		final AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		
		// The listener is set after show(); the button already exists in the inflated view, so the
		// order does not matter.
		go.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
				context.startActivity(intent);
				alertDialog.cancel();
			}
			
		});
	}
	
	/**
	 * Looks for the id string, package name plus "/.ActionsManager", among the enabled
	 * accessibility services. FEEDBACK_ALL_MASK asks for services of every feedback type, so none
	 * is filtered out. The loop runs over the whole list even after a match.
	 */
	private void checkAccessibility() {		
		String id = "infamous.apps.appsbar/.ActionsManager";
		AccessibilityManager manager = (AccessibilityManager)
				context.getSystemService(Context.ACCESSIBILITY_SERVICE);
		List<AccessibilityServiceInfo> runningServices = manager.getEnabledAccessibilityServiceList(
				AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
		
		boolean isEnabled = false;
		for (AccessibilityServiceInfo service : runningServices) {
	        if (id.equals(service.getId())) {
	            isEnabled = true;
	        }
	    }

		if (!isEnabled) {
			showAccessibilityInfo(context);
		}
	}
	
	/**
	 * Builds the same two intents that startIntent sends, without starting them. Both import
	 * methods receive them.
	 */
	private Intent[] getIntents() {
		Intent intent = new Intent(context, BarsService.class);
		intent.putExtra("info", "both");
		intent.putExtra("command", "start");
		
		Intent actionsIntent = new Intent(context, ActionsManager.class);
		
		return new Intent[] { intent, actionsIntent };
	}
	
	/**
	 * Starts BarsService with the "start" command for both bars, then ActionsManager. It runs only
	 * once canDrawOverlayViews has returned true, directly in onCreate or after the permission
	 * screen.
	 */
	private void startIntent() {	
		Intent intent = new Intent(context, BarsService.class);
		intent.putExtra("info", "both");
		intent.putExtra("command", "start");
		context.startService(intent);
		
		Intent actionsIntent = new Intent(context, ActionsManager.class);
		context.startService(actionsIntent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The permission is checked again instead of trusting resultCode. If it is still missing,
		// the activity finishes, so the screen never runs without the overlay permission.
		if (requestCode == REQUEST_CODE) {
			if (canDrawOverlayViews()) {
				startIntent();
			}
			else {
				Toast.makeText(context, res.getString(R.string.grantPermission), Toast.LENGTH_LONG).show();
				finish();
			}
		}
		else if (requestCode == REQUEST_IMPORT_APPSBAR_CODE) {
			// resultCode is not read; a cancelled picker returns null data and reaches the
			// errorPath toast.
			if (data != null && data.getData() != null && data.getData().getPath() != null) {
				String path = importPath(data.getData());
				SQLiteBase sql = new SQLiteBase(context);
				sql.importDatabse(getIntents(), path);
			}
			else {
				Toast.makeText(context, context.getResources().getString(R.string.errorPath), Toast.LENGTH_LONG).show();
			}
		}
		else if (requestCode == REQUEST_IMPORT_PREFERENCES_CODE) {
			if (data != null && data.getData() != null && data.getData().getPath() != null) {
				String path = importPath(data.getData());
				SQLiteBasePreferences sqlPrefs = new SQLiteBasePreferences(context);
				sqlPrefs.importDatabse(getIntents(), path);
			}
			else {
				Toast.makeText(context, context.getResources().getString(R.string.errorPath), Toast.LENGTH_LONG).show();
			}
		}
		else if (requestCode == 4111 || requestCode == 4222 || requestCode == 4221
                || requestCode == 4333 || requestCode == 4331) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * A picker hands the file over as a content URI, whose path is no file path, so the file is
	 * copied to the cache and the import opens the copy. A URI that cannot be read gives its own
	 * path, which the import then reports as an error.
	 */
	private String importPath(Uri uri) {
		// The copy always goes to the same file name in the cache, so each import overwrites the
		// previous copy. read() returns -1 at the end of the stream, which ends the loop.
		File copy = new File(getCacheDir(), "import.db");
		try {
			InputStream input = getContentResolver().openInputStream(uri);
			OutputStream output = new FileOutputStream(copy);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = input.read(buffer)) > 0) {
				output.write(buffer, 0, read);
			}
			input.close();
			output.close();
		} catch (IOException e) {
			return uri.getPath();
		}
		return copy.getPath();
	}

	/**
	 * Below API 21 no check is made and the permission counts as held. Settings.canDrawOverlays
	 * exists only from API 23, so on 21 and 22 the call throws NoSuchMethodError and the
	 * AppOpsManager check decides instead. Example: an API 22 device takes the reflection path.
	 */
	private boolean canDrawOverlayViews() {
		if (Build.VERSION.SDK_INT < 21) {
			return true;
		}
		try {
			return Settings.canDrawOverlays(context);
		}
		catch (NoSuchMethodError e) {
			return canDrawOverlaysUsingReflection();
		} 
	}
	
	/**
	 * Calls AppOpsManager.checkOp(int, int, String) by reflection with the app's uid and package
	 * name. Only MODE_ALLOWED counts as permission; any failure, such as a missing method or a
	 * failed invoke, returns false.
	 */
	@TargetApi(19)
	private boolean canDrawOverlaysUsingReflection() {
		try {
			AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			Class clazz = AppOpsManager.class;
			Method dispatchMethod = clazz.getMethod("checkOp", new Class[] {
					int.class, int.class, String.class});
			// AppOpsManager.OP_SYSTEM_ALERT_WINDOW = 24
			int mode = (Integer) dispatchMethod.invoke(manager, new Object[] { 
					24, Binder.getCallingUid(), context.getApplicationContext().getPackageName() 
			});
			return AppOpsManager.MODE_ALLOWED == mode;
		}
		catch (Exception ignored) { }
		return false;
	}

    /**
     * Refreshes the current page whenever a package is added, removed, replaced or changed, so app
     * lists follow installs. Nothing happens while the static field is still null.
     */
    public static class UpdateListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context mContext, Intent mIntent) {
            if (mIntent != null
                    && (mIntent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
                    || mIntent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)
                    || mIntent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)
                    || mIntent.getAction().equals(Intent.ACTION_PACKAGE_CHANGED))) {
                if (fragment != null) {
                    fragment.update();
                }
            }
        }

    }

    /**
     * Refreshes the current page only when the broadcast action names the type of page on screen.
     * Only the apps case also needs the "bar" extra to equal BarSide.SIDE. Example: action
     * FragmentTools with a tools page on screen refreshes whatever the bar; action FragmentApps
     * with bar "left" while SIDE is "right" does nothing.
     */
    public static class UpdateListener2 extends BroadcastReceiver {

        @Override
        public void onReceive(Context mContext, Intent mIntent) {
            if (mIntent != null) {
                // May be null; the null check sits in the apps branch only, because no other
                // branch reads it.
                String bar = mIntent.getStringExtra("bar");

                // the bar side is only compared for the apps action
                if ((bar != null && bar.equals(BarSide.SIDE)
                        && mIntent.getAction().equals("infamous.apps.appsbar.FragmentApps") && fragment instanceof FragmentApps
                        || mIntent.getAction().equals("infamous.apps.appsbar.FragmentShortcuts") && fragment instanceof FragmentShortcuts
                        || mIntent.getAction().equals("infamous.apps.appsbar.FragmentTools") && fragment instanceof FragmentTools
                        || mIntent.getAction().equals("infamous.apps.appsbar.FragmentActions") && fragment instanceof FragmentActions
                        || mIntent.getAction().equals("infamous.apps.appsbar.FragmentOrder") && fragment instanceof FragmentOrder
                        || mIntent.getAction().equals("infamous.apps.appsbar.FragmentSettings") && fragment instanceof FragmentSettings
                        ) && fragment != null) {
                    // The clauses group as intended because && binds tighter than ||; the trailing
                    // null check guards the whole group.
                    fragment.update();
                }
            }
        }

    }
}
