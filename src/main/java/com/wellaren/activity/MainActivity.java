/*
 * Builds the main screen: onCreate colours the action bar from the theme, wires the drawer's click
 * listener, fills the drawer through refreshNavigation and then shows a module only on a fresh
 * start. refreshNavigation keeps the repository's module list in modules, and drawer clicks index
 * that same list by position, so titles and modules must stay in one order. showModule picks a
 * fragment by module type and swaps it into the content frame. The action bar's home button opens
 * the drawer.
 */
package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bongo.trending.habari.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.web.WebFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: a navigation drawer listing the modules by title, beside the shown module. It opens
 * on the first module.
 */
public final class MainActivity extends AppCompatActivity {
    private ApplicationContext appContext;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private List<Module> modules;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        appContext = (ApplicationContext) getApplicationContext();
        // Color.parseColor throws IllegalArgumentException when the theme's colour string is not
        // one it recognises.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.themeManager.theme.ActionBarBgColor)));

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the list refreshNavigation last loaded, in the same order
                // as its titles, so the third title maps to the module at index 2.
                showModule(modules.get(position));
                drawerLayout.closeDrawer(drawerList);
            }
        });
        // Must run before the check below, which reads modules.
        refreshNavigation();

        // On recreation the fragment manager restores the shown fragment, so replacing it here
        // would discard it; an empty list shows nothing.
        if (savedInstanceState == null && !modules.isEmpty()) {
            showModule(modules.get(0));
        }
    }

    /** Rebuilds the drawer's list of modules. */
    public void refreshNavigation() {
        modules = appContext.dataRepository.getModules();
        List<String> titles = new ArrayList<>();
        for (Module module : modules) {
            titles.add(module.getTitle());
        }
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    private void showModule(Module module) {
        Fragment fragment;
        Bundle arguments = new Bundle();
        // Only the exact type "Forum" picks the forum screen; any other type gets the web screen,
        // and each screen reads the id under its own argument key.
        if ("Forum".equals(module.getType())) {
            fragment = new ForumAccountFragment();
            arguments.putLong("ARG_MODULE_ID", module.getId());
        } else {
            fragment = new WebFragment();
            arguments.putLong("ModuleId", module.getId());
        }
        fragment.setArguments(arguments);
        // replace removes whatever fragment the content frame held before.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
