/*
 * Form for adding one directory shortcut. The name picker offers each default directory that is
 * writable and not yet in CustomDirectoryConfig, using its rootType as the item id. Picking one
 * shows its path read-only, while a custom name swaps in a path chooser. OK returns KeyId, Name
 * and filePath with result code 998 for CustomDirectoryActivity.
 */
package com.melvilor.software.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.CommonBaseActivity;
import com.melvilor.base.StorageUtils;
import com.melvilor.base.widget.CustomTextViewLayoutFilePath;
import com.melvilor.base.widget.CustomTextViewLayoutSelect;
import com.melvilor.base.widget.CustomTextViewLayoutSelectCustom;

import java.util.ArrayList;

public class EditShortDirectoryActivity extends CommonBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_directory_edit);
        
        ArrayList<DirectoryEntry> directories = CustomDirectoryConfig.getDefaultDirectories();
        
        CustomTextViewLayoutSelect nameSelectLayout = (CustomTextViewLayoutSelectCustom) findViewById(R.id.layoutSelect_Name);
        for (int i = 0; i < directories.size(); i++) {
            DirectoryEntry entry = directories.get(i);
            if (StorageUtils.isWritableDir(entry.path, false)) {
                boolean exist = false;
                // A default that is already configured, matched by rootType, is left out so it
                // cannot be added twice.
                for (int j = 0; j < CustomDirectoryConfig.getInstance().getEntryCount(); j++) {
                    if (CustomDirectoryConfig.getInstance().getEntry(j).rootType == entry.rootType) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    nameSelectLayout.addLabelWithId(entry.getDisplayName(), entry.rootType);
                }
            }
        }
        
        nameSelectLayout.setOnItemSelectListener(new CustomTextViewLayoutSelect.OnItemSelectListener() {
            @Override
            public void onItemSelected(View v, String id, int position) {
                // Position -1 means no list item matches, as with a custom name: the path label
                // hides and the path chooser shows. Otherwise the label shows the path of the
                // default entry whose rootType equals position.
                setVisibilityById(R.id.textView_FilePath, position != -1 ? View.VISIBLE : View.GONE);
                
                if (position != -1) {
                    ArrayList<DirectoryEntry> entries = CustomDirectoryConfig.getDefaultDirectories();
                    for (int i = 0; i < entries.size(); i++) {
                        DirectoryEntry entry = entries.get(i);
                        if (position == entry.rootType) {
                            setTextById(R.id.textView_FilePath, StorageUtils.toDisplayPath(entry.path));
                            break;
                        }
                    }
                }
                
                setVisibilityById(R.id.layoutSelect_FilePath, position == -1 ? View.VISIBLE : View.GONE);
            }
        });
        
        // Prefills the name with the first offered directory; this is skipped when nothing is
        // offered.
        if (nameSelectLayout.getCount() > 0) {
            nameSelectLayout.acceptText(nameSelectLayout.getLabel(0));
        }
        
        setClickListenerById(R.id.button_OK, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomTextViewLayoutSelectCustom nameView = (CustomTextViewLayoutSelectCustom) findViewById(R.id.layoutSelect_Name);
                // An empty name is rejected silently.
                if (nameView.getText().isEmpty()) {
                    return;
                }
                
                // A custom name also needs a path. For a listed default the path field is not
                // checked, and the receiver ignores filePath when KeyId is 0 or more.
                if (nameView.getSelectedId() == -1 && isTextEmpty(R.id.layoutSelect_FilePath)) {
                    return;
                }
                
                CustomTextViewLayoutFilePath fileView = (CustomTextViewLayoutFilePath) findViewById(R.id.layoutSelect_FilePath);
                
                Intent intent = new Intent();
                // The picked rootType, or -1 for a custom name.
                intent.putExtra("KeyId", nameView.getSelectedId());
                intent.putExtra("Name", nameView.getText());
                intent.putExtra("filePath", fileView.getText());
                setResult(998, intent);
                finish();
            }
        });
    }
}
