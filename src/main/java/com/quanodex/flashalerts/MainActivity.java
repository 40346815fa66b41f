/*
 * Shows a list of launcher activities, each with a switch that turns flash alerts on or off for
 * its package, plus a header switch for the global "noti" flag. The list excludes this app and the
 * current home launcher. onCreate sets up preferences, the custom action bar and a progress
 * dialog, then LoadAppsTask runs loadApps off the main thread and, once it finishes, attaches an
 * AppListAdapter over the filled apps list. Per-app state lives in default shared preferences
 * keyed by package name, where the value "Lock" means on and anything else means off. Every switch
 * change is committed at once through the static editor.
 */
package com.quanodex.flashalerts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    private SharedPreferences preferences;
    /**
     * Static so the header switch listener and other callers can reach it through getEditor; it is
     * reassigned from the current preferences on each onCreate.
     */
    private static SharedPreferences.Editor editor;
    private ListView appListView = null;
    /**
     * Filled by loadApps on the background thread and read by the adapter on the main thread only
     * after onPostExecute, so the two never touch it at the same time during the first load.
     */
    private List<AppInfo> apps = null;
    private ProgressDialog progressDialog = null;
    /**
     * Rebuilds apps from the package manager, reading each package's stored flag to decide its
     * locked state; it runs from LoadAppsTask.doInBackground and from reloadApps.
     */
    private void loadApps() {

        Intent mainIntent;
        // Reusing the existing list keeps any adapter already bound to it pointing at the same
        // object.
        if (apps != null) {
            apps.clear();
        } else {
            apps = new ArrayList<AppInfo>();
        }

        mainIntent = new Intent(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_HOME);
        // Resolves which app currently handles the home intent, so the default launcher can be
        // left out of the list.
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(mainIntent, PackageManager.MATCH_DEFAULT_ONLY);

        final String currentHomePackage = resolveInfo.activityInfo.packageName;

        final PackageManager packageManager = getPackageManager();
        Intent mainIntent1 = new Intent(Intent.ACTION_MAIN, null);
        mainIntent1.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = getPackageManager().queryIntentActivities(mainIntent1, 0);
        // Sorts by visible label with String.compareTo, so the order is case-sensitive and
        // uppercase labels come before lowercase ones, for example "Zoom" before "alarm".
        Collections.sort(resolveInfos,new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo resolveInfo, ResolveInfo t1) {
                return resolveInfo.loadLabel(packageManager).toString().compareTo(t1.loadLabel(packageManager).toString());
            }
        });
        AppInfo appInfo;
        String applicationName,packageName;
        Drawable applicationIcon;
        // Each launcher activity gets its own row, so a package with two launcher activities
        // appears twice.
        for (ResolveInfo info : resolveInfos) {
            // skip this app and the current home launcher
            if (!info.activityInfo.applicationInfo.packageName.equals(this.getPackageName()) && !info.activityInfo.applicationInfo.packageName.equals(currentHomePackage)) {
                // The default value is the package name itself, so a package never toggled reads
                // as unlocked; only the exact string "Lock" counts as on.
                if (preferences.getString(info.activityInfo.applicationInfo.packageName, info.activityInfo.applicationInfo.packageName).equals("Lock")) {
                    appInfo = new AppInfo();
                    applicationName = info.activityInfo.loadLabel(getPackageManager()).toString();
                    appInfo.setLabel(applicationName);
                    packageName = info.activityInfo.packageName;
                    appInfo.setPackageName(packageName);
                    applicationIcon = info.activityInfo.applicationInfo.loadIcon(packageManager);
                    appInfo.setIcon(applicationIcon);
                    appInfo.setLocked(true);
                    apps.add(appInfo);
                } else {
                    appInfo = new AppInfo();
                    applicationName = info.activityInfo.loadLabel(getPackageManager()).toString();
                    appInfo.setLabel(applicationName);
                    packageName = info.activityInfo.packageName;
                    appInfo.setPackageName(packageName);
                    applicationIcon = info.activityInfo.applicationInfo.loadIcon(packageManager);
                    appInfo.setIcon(applicationIcon);
                    appInfo.setLocked(false);
                    apps.add(appInfo);
                }
            }
        }
    }

        /**
         * Caches a row's child views in its tag so recycled rows skip findViewById.
         */
        static class ViewHolder {
            ImageView icon;
            TextView label;
            SwitchCompat toggle;
        }

        /**
         * Binds apps to rows; every switch reads and writes the shared preferences directly rather
         * than the AppInfo locked field.
         */
        class AppListAdapter extends BaseAdapter {
            private LayoutInflater inflater = null;
            public AppListAdapter() {
                inflater = (LayoutInflater) MainActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            @Override
            public int getCount() {
                return apps.size();
            }
            @Override
            public Object getItem(int i) {
                // Positions past the end return null instead of throwing.
                if (i < apps.size()) {
                    return apps.get(i);
                } else {
                    return null;
                }
            }
            @Override
            public long getItemId(int i) {
                // Every row reports id 0, so the list cannot tell rows apart by id.
                return 0;
            }
            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                ViewHolder viewHolder = null;
                // A null view means a new row must be inflated; otherwise the row is recycled and
                // its holder comes from the tag.
                if (view == null) {
                    view = inflater.inflate(R.layout.item_layout, viewGroup, false);
                    viewHolder = new ViewHolder();
                    viewHolder.icon = (ImageView) view.findViewById(R.id.appIcon);
                    viewHolder.label = (TextView) view.findViewById(R.id.appLabel);
                    viewHolder.toggle = (SwitchCompat) view.findViewById(R.id.appToggle);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }
                AppInfo appInfo = apps.get(i);
                viewHolder.icon.setImageDrawable(appInfo.getIcon());
                viewHolder.label.setText(appInfo.getLabel());
                // The listener for this position is attached before setChecked, so if a recycled
                // switch flips state here, the callback writes back the value just read for this
                // same package instead of changing the package the row showed before.
                viewHolder.toggle.setOnCheckedChangeListener(new CheckChangeListener(i));
                // State comes from preferences rather than appInfo.locked, so a toggle made after
                // loading shows correctly when the row is rebound.
                if (getSharedPrefs(MainActivity.this).getString(apps.get(i).getPackageName(),apps.get(i).getPackageName()).equals("Lock")){
                    viewHolder.toggle.setChecked(true);}
                else {
                    viewHolder.toggle.setChecked(false);
                }
                return view;
            }
            @Override
            public boolean isEnabled(int i) {
                return false;
            }
            /**
             * Remembers the row position at bind time and maps the switch state to that package's
             * stored value.
             */
            class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
                int position;
                CheckChangeListener(int position) {
                    this.position = position;
                }
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String pack = apps.get(position).getPackageName();
                    if (isChecked == true){
                        // commit writes synchronously, so the new value is stored before
                        // NotificationService next reads it.
                        editor.putString(pack, "Lock");
                        editor.commit();
                    }
                    else {
                        // Switching off stores the package name as its own value, which matches
                        // the default that loadApps and getView treat as off.
                        editor.putString(pack,pack);
                        editor.commit();
                    }
                }
            }
        }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything else here, since the editor, the "noti" read and loadApps all
        // depend on preferences.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        editor =preferences.edit();
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.header_layout, null);
        TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.headerTitle);
        mTitleTextView.setText(getString(R.string.header_text));
        getSupportActionBar().setCustomView(mCustomView);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        final SwitchCompat btnNoti = (SwitchCompat) mCustomView.findViewById(R.id.notificationSwitch);
        // The notification alerts flag defaults to on when it has never been stored.
        boolean noti = preferences.getBoolean("noti",true);
        btnNoti.setChecked(noti);
        // Commits "noti" straight away so NotificationService sees the change on the next posted
        // notification.
        btnNoti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MainActivity.getEditor().putBoolean("noti",true);
                    MainActivity.getEditor().commit();
                } else {
                    MainActivity.getEditor().putBoolean("noti",false);
                    MainActivity.getEditor().commit();
            }
        }});
        appListView =(ListView) this.findViewById(R.id.appList);
        // The dialog has to exist before the task starts, because onPreExecute shows it.
        initProgressDialog();
        final LoadAppsTask loadAppsTask = new LoadAppsTask();
        loadAppsTask.execute();
    }
    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.loading_message));
        progressDialog.setIndeterminate(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case android.R.id.home:
                // The action bar up button returns to Main with the reverse transition and
                // finishes this activity.
                Intent intent = new Intent(getApplicationContext(), Main.class);
                startActivity(intent);
                overridePendingTransition(R.anim.back_enter,R.anim.back_exit);
                finish();return true;
            default:return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Runs loadApps in the background while the spinner shows, then builds the adapter on the main
     * thread.
     */
    class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
            loadApps();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismissing can throw if the activity window has already gone, for example after
            // rotation during loading; the error is logged and the list setup goes on.
            try {
                progressDialog.dismiss();
            } catch(Exception e) {
                e.printStackTrace();
            }
            // The adapter is created only here, so the list stays empty until the first load
            // finishes.
            AppListAdapter listAdapter = new AppListAdapter();
            appListView.setAdapter(listAdapter);
            appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, final View view, int position, long id) {
                }
            });
            appListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
    }

    /**
     * Static accessors that expose an activity instance's state to callers outside it; reloadApps
     * refills the list on the caller's thread without notifying the adapter.
     */
    static ListView getAppListView(MainActivity mainActivity) {
        return mainActivity.appListView;
    }

    static List<AppInfo> getApps(MainActivity mainActivity) {
        return mainActivity.apps;
    }

    static ProgressDialog getProgressDialog(MainActivity mainActivity) {
        return mainActivity.progressDialog;
    }

    static SharedPreferences getSharedPrefs(MainActivity mainActivity) {
        return mainActivity.preferences;
    }

    static void reloadApps(MainActivity mainActivity) {
        mainActivity.loadApps();
    }
    static SharedPreferences.Editor getEditor(){
        return editor;
    }
    @Override
    public void onBackPressed() {
        // Back also opens Main with the reverse transition before the default back handling
        // finishes this activity.
        Intent intent = new  Intent(getApplicationContext(), Main.class);
        startActivity(intent);
        overridePendingTransition(R.anim.back_enter,R.anim.back_exit);
        super.onBackPressed();
    }
}
