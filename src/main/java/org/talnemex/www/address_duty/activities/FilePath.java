/*
 * Lets the user browse external storage from its root and pick one file. Tapping a directory lists
 * its contents again, and tapping a file returns that file's absolute path to the caller and
 * closes the screen. The lists item and path are kept in step, so the row tapped in the list view
 * finds its path at the same index.
 */
package org.talnemex.www.address_duty.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.talnemex.www.address_duty.R;

public class FilePath extends AppCompatActivity {

    /**
     * Display names and the absolute paths behind them. Index i of one list matches index i of the
     * other, and getDir replaces both on each listing.
     */
    public List<String> item = null;
    public List<String> path = null;

    /**
     * Starting directory, and also the top of navigation: getDir adds no parent row when it lists
     * exactly this path.
     */
    public final static String dir = Environment.getExternalStorageDirectory().getAbsolutePath();

    public TextView showCurrentPath;
    public ListView showDirectory;

    public File fileOnTouch = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_path_layout);

        showCurrentPath = findViewById(R.id.showCurrentPath);
        showDirectory = findViewById(R.id.showDirectory);
        getDir(dir);

        showDirectory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the adapter built on item, and it indexes path because
                // both lists are filled in the same order.
                fileOnTouch = new File(path.get(position));

                if (fileOnTouch.isDirectory()) {
                    getDir(path.get(position));
                } else if (fileOnTouch.isFile()) ExecuteTheFile(fileOnTouch);
            }
        });
    }

    /**
     * Puts the absolute path in the "path" extra with RESULT_OK, so the activity that started this
     * screen gets it in its result callback.
     */
    public void ExecuteTheFile(File pathSelected) {
        String path = pathSelected.getAbsolutePath();
        Intent pathIntent = new Intent();
        pathIntent.putExtra("path", path);
        setResult(RESULT_OK, pathIntent);
        finish();
    }

    public void getDir(String dirPath) {
        showCurrentPath.setText("위치> " + dirPath);
        item = new ArrayList<String>();
        path = new ArrayList<String>();

        File f = new File(dirPath);
        File[] files = f.listFiles();

        // The parent row goes in first, at position 0, so it shows above the directory's own
        // entries.
        if (!dirPath.equals(dir)) {
            item.add("상위로");
            path.add(f.getParent());
        }

        // listFiles() returns null for unreadable directories
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                item.add(file.getName());
                path.add(file.getAbsolutePath());
            }
        }

        ArrayAdapter<String> fileList =
                new ArrayAdapter<String>(FilePath.this, R.layout.showitems_layout, item);

        showDirectory.setAdapter(fileList);
    }
}
