/*
 * Lets the user pick a code from the current code library and returns it to the caller with result
 * code 998, then finishes. onCreate calls loadCodeList, which reads the caller's extras and fills
 * up to five lists: CAD code/note pairs or common-use codes, an other-use history, a grouped item
 * list, and a sub list that shows the members of one group. Each code click ends in selectCode or
 * an equivalent result intent. The static sortType is shared by both library lists and the sort
 * dialog. Returning from the library editor reloads the lists, and onDestroy restores the window
 * attributes saved by adjustWindowSize.
 */
package com.melvilor.base;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomActivityTitle;
import com.melvilor.base.widget.CustomCodeItemListLayout;
import com.melvilor.base.widget.CustomCodeListItemRow;
import com.melvilor.base.widget.CustomEditText;
import com.melvilor.base.widget.CustomItemListLayout;
import com.melvilor.base.widget.CustomListItemRow;
import com.melvilor.project.CodeLibrary;
import com.melvilor.project.CodeLibraryManager;
import com.melvilor.project.EntityCodeLibraryActivity;
import com.melvilor.project.NamePair;
import com.melvilor.project.ProjectNode;
import com.melvilor.project.StyledFeature;
import com.melvilor.project.config.DefaultValueType;
import com.melvilor.project.config.PointSurveyConfig;
import com.melvilor.project.data.CadDataManager;
import com.melvilor.survey.SurveyManager;

import java.util.ArrayList;

public class CustomCodeSelectActivity extends CommonBaseActivity {
  /**
   * Copy of the window attributes taken before adjustWindowSize changes them; onDestroy writes it
   * back when it is non-null.
   */
  private WindowManager.LayoutParams windowParams = null;

  /**
   * Rebuilds every list from the current library and the intent extras, so it can run again after
   * the library editor returns.
   */
  private void loadCodeList() {
    CodeLibrary codeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
    // A missing library gives an empty feature list, so the index loops below add nothing; the
    // library lists are hidden further down.
    final ArrayList<StyledFeature> features = codeLibrary == null ? new ArrayList<>() : codeLibrary.getItems();
    // 1、属性选择
    boolean quickInput = this.getIntent().getBooleanExtra("QuickCode", false);
    // Shared between the CAD list match and the library item list; a CAD match of 0 or more skips
    // the library lookup at 209.
    int selectIndex = -1;
    String codeValue = "";
    if (!quickInput) {
      codeValue = this.getIntent().getStringExtra("CodeValue");
      // The CAD code/note list replaces the common-use list only for the two next-code default
      // types tested below.
      DefaultValueType defaultValueType = PointSurveyConfig.getInstance().getCurrentCodeType();
      boolean isMultiForCadData = defaultValueType == DefaultValueType.DEFAULT_TYPE_NEXT_CODE_SAME_DIRECTION
          || defaultValueType == DefaultValueType.DEFAULT_TYPE_NEXT_CODE_ZIG_ZAG;
      if (isMultiForCadData) {
        ArrayList<NamePair> codeItemList = CadDataManager.getInstance().getCodeNoteList();
        CustomItemListLayout linearLayoutCodingList = (CustomItemListLayout) findViewById(R.id.linearLayout_CodingList);
        linearLayoutCodingList.setVisibility(View.VISIBLE);
        linearLayoutCodingList.setEnableDelete(true);
        linearLayoutCodingList.setOnClickListener(new CustomListItemRow.ItemClickListener() {
          @Override
          public void onItemClick(String item, int index) {
            // index is the row position given to addItem, which matches the position in
            // codeItemList as long as the rows are rebuilt after every delete.
            if (index >= 0 && index < codeItemList.size()) {
              NamePair namePair = codeItemList.get(index);

              Intent intent = new Intent();
              intent.putExtra("resultValue", namePair.key);
              intent.putExtra("resultNote", namePair.value);
              if (getVisibilityById(R.id.checkButton_Add) == View.VISIBLE) {
                intent.putExtra("addCode", getCheckedById(R.id.checkButton_Add));
              }

              // 998 is the result code this activity always returns on selection and also expects
              // back from the library editor in onActivityResult.
              setResult(998, intent);
              finish();
            }
          }

          @Override
          public void onItemDelete(String item, int index) {
            // After removing the pair, all rows are rebuilt so each row index k again equals the
            // pair's position in codeItemList; without this a later click or delete would address
            // the wrong pair.
            codeItemList.remove(index);
            linearLayoutCodingList.clearItems();
            for (int k = 0; k < codeItemList.size(); k++) {
              NamePair namePair = codeItemList.get(k);
              linearLayoutCodingList.addItem(String.format("%s[%s]",namePair.key, namePair.value), k);
            }
            linearLayoutCodingList.refresh();
          }
        });

        String noteValue = this.getIntent().getStringExtra("NoteValue");
        linearLayoutCodingList.clearItems();
        for (int k = 0; k < codeItemList.size(); k++) {
          NamePair namePair = codeItemList.get(k);
          linearLayoutCodingList.addItem(String.format("%s[%s]",namePair.key, namePair.value), k);
          // Only the first pair matching both code and note is preselected; for example, with
          // pairs A[1], B[2], A[1] and CodeValue A, NoteValue 1, the index is 0.
          if (selectIndex < 0 && codeValue.equals(namePair.key) && noteValue.equals(namePair.value)) {
            selectIndex = k;
          }
        }
        linearLayoutCodingList.setSelectIndex(selectIndex);
        linearLayoutCodingList.refresh();
      } else {
        // 常用属性
        ArrayList<Integer> commandUseItems = codeLibrary == null ? new ArrayList<>() : codeLibrary.getCommonUseList();
        CustomCodeItemListLayout commandUseListView = (CustomCodeItemListLayout) findViewById(R.id.linearLayout_CommonUseList);
        // The common-use list stays hidden when the library has no common-use entries.
        if (commandUseItems.size() > 0) {
          commandUseListView.setVisibility(View.VISIBLE);
          commandUseListView.setOnClickListener(new CustomCodeListItemRow.CodeItemClickListener() {
            @Override
            public void onItemClick(int id, String item, int note) {
              // id is the clicked row position; the value stored at that position is a feature
              // index, which is recorded as used again and returned as selectedIndex.
              if (id >= 0 && id < commandUseItems.size()) {
                codeLibrary.addCommonUse(commandUseItems.get(id));
                selectCode(item, commandUseItems.get(id));
              }
            }
          });

          commandUseListView.setOnClearClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Clearing empties the library's common-use record and hides this list; rows already
              // built are not removed.
              codeLibrary.clearCommonUse();
              CustomCodeItemListLayout linearLayoutOtherUseList = (CustomCodeItemListLayout) findViewById(R.id.linearLayout_CommonUseList);
              linearLayoutOtherUseList.setVisibility(View.GONE);
            }
          });
          commandUseListView.clearItems();

          for (int i = 0; i < commandUseItems.size(); ++i) {
            int index = commandUseItems.get(i);
            // Stored indices outside the current feature list are skipped, so entries left from a
            // longer library are not shown.
            if (index >= 0 && index < features.size()) {
              commandUseListView.addFeature(features.get(index), codeLibrary.getCommonUseCount(index));
            }
          }
          commandUseListView.refresh();


        }
      }

      //具有属性值
      if(codeValue != null && !codeValue.isEmpty())
      {
        // The add check button appears only when the caller passed a current code value.
        setVisibilityById(R.id.checkButton_Add, View.VISIBLE);
      }

      // 其他属性列表
      ArrayList<String> otherUseItems = CodeLibraryManager.getInstance().getOtherUseList();
      // Other-use entries are plain texts with no library index, so a click returns selectedIndex
      // -1.
      CustomCodeItemListLayout linearLayoutOtherUseList = (CustomCodeItemListLayout) findViewById(R.id.linearLayout_OtherUseList);
      if (otherUseItems.size() > 0) {
        linearLayoutOtherUseList.setOnClickListener(new CustomCodeListItemRow.CodeItemClickListener() {
          @Override
          public void onItemClick(int id, String item, int note) {
            CodeLibraryManager.getInstance().addOtherUse(item);
            selectCode(item, -1);
          }
        });

        linearLayoutOtherUseList.setOnClearClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Clears the list obtained from CodeLibraryManager and hides the view.
            otherUseItems.clear();
            CustomCodeItemListLayout linearLayoutOtherUseList = (CustomCodeItemListLayout) findViewById(R.id.linearLayout_OtherUseList);
            linearLayoutOtherUseList.setVisibility(View.GONE);
          }
        });
        linearLayoutOtherUseList.clearItems();

        for (int i = 0; i < otherUseItems.size(); i++) {
          linearLayoutOtherUseList.addText(otherUseItems.get(i));
        }

        linearLayoutOtherUseList.setVisibility(View.VISIBLE);
        linearLayoutOtherUseList.refresh();
      } else {
        linearLayoutOtherUseList.setVisibility(View.GONE);
      }
    }

    // Nodes for the item list: first one header per distinct non-empty description, then every
    // feature with an empty description.
    ArrayList<ProjectNode> listStringItem = new ArrayList<>();

    CustomCodeItemListLayout linearLayoutItemList = (CustomCodeItemListLayout) findViewById(R.id.linearLayout_ItemList);
    CustomCodeItemListLayout linearLayoutSubItemList = (CustomCodeItemListLayout) findViewById(R.id.linearLayout_SubItemList);

    if (codeLibrary != null) {
      {
        //分组名称显示为标题项
        ArrayList<String> titleItems = new ArrayList<>();
        // Header nodes get id -1 and only a name; for descriptions "Road", "", "Road", "Water"
        // this adds two headers, Road and Water.
        for (int i = 0; i < features.size(); i++) {
          String description = features.get(i).description;
          if(!description.isEmpty() && !titleItems.contains(description))
          {
            titleItems.add(description);

            ProjectNode projectNodeItem = new ProjectNode();
            projectNodeItem.id = -1;
            projectNodeItem.name = description;
            listStringItem.add(projectNodeItem);
          }
        }
      }

      // Ungrouped features keep their library index as id so a click can pass it to addCommonUse
      // and selectCode.
      for (int i = 0; i < features.size(); i++) {
        StyledFeature feature = features.get(i);
        if (feature.description.isEmpty()) {
          ProjectNode projectNodeItem = new ProjectNode();
          projectNodeItem.id = i;
          projectNodeItem.name = feature.name;
          projectNodeItem.code = feature.code;
          projectNodeItem.remark = feature.remark;
          projectNodeItem.style = feature.getActivePen();
          listStringItem.add(projectNodeItem);
        }
      }

      StyledFeature currentFeatureSelect = null;
      // Library preselection runs only when the CAD list matched nothing.
      if (selectIndex < 0) {
        StyledFeature currentFeature = codeLibrary.findCode(codeValue);
        if (currentFeature != null) {
          currentFeatureSelect = currentFeature;
          // An ungrouped code is found by its code in the node list; a grouped code selects its
          // group's header, whose name is the description.
          if (currentFeatureSelect.description.isEmpty()) {
            for (int i = 0; i < listStringItem.size(); i++) {
              if (currentFeature.code.equals(listStringItem.get(i).code)) {
                selectIndex = i;
                break;
              }
            }
          } else {
            for (int i = 0; i < listStringItem.size(); i++) {
              if (currentFeature.description.equals(listStringItem.get(i).name)) {
                selectIndex = i;
                break;
              }
            }
          }
        }
        // setSelectIndex gets -1 when no node matched, so nothing is highlighted.
        linearLayoutItemList.setSelectIndex(selectIndex);
      }

      linearLayoutItemList.setOnClickListener(new CustomCodeListItemRow.CodeItemClickListener() {

        @Override
        public void onItemClick(int id, String item, int note) {
          // Header nodes were created with id -1; a negative note takes this path and fills the
          // sub list with that group's features instead of returning a code.
          if (note < 0) {
            CustomCodeItemListLayout linearLayoutItemList = (CustomCodeItemListLayout) findViewById(R.id.linearLayout_ItemList);
            linearLayoutItemList.setSelectIndex(id);
            linearLayoutItemList.refresh();

            CustomCodeItemListLayout linearLayoutSubItemList = (CustomCodeItemListLayout) findViewById(R.id.linearLayout_SubItemList);
            ArrayList<ProjectNode> listStringItem = new ArrayList<>();
            for (int i = 0; i < features.size(); i++) {
              StyledFeature feature = features.get(i);
              if (item.equals(feature.description)) {
                ProjectNode projectNodeItem = new ProjectNode();
                projectNodeItem.id = i;
                projectNodeItem.name = feature.name;
                projectNodeItem.code = feature.code;
                projectNodeItem.remark = feature.remark;
                projectNodeItem.style = feature.getActivePen();

                listStringItem.add(projectNodeItem);
              }
            }

            linearLayoutSubItemList.clearItems();
            linearLayoutSubItemList.setSelectIndex(-1);
            linearLayoutSubItemList.addNodes(listStringItem);
            // While no sort type has been chosen the sub list is just refreshed; otherwise the
            // stored sort type is applied.
            if (sortType < 0) {
              linearLayoutSubItemList.refresh();
            } else {
              linearLayoutSubItemList.setSortType(sortType);
            }
            linearLayoutSubItemList.setVisibility(View.VISIBLE);
          } else {
            // A non-negative note is a feature index: it is recorded as used and returned to the
            // caller.
            codeLibrary.addCommonUse(note);
            selectCode(item, note);
          }
        }
      });
      linearLayoutItemList.clearItems();
      linearLayoutItemList.addNodes(listStringItem);
      linearLayoutItemList.refresh();

      // The sort button and the stored sort type take effect only when code sorting is enabled in
      // the app config.
      if(AppHelper.getConfig().isCodeSortEnabled())
      {
        if (sortType >= 0) {
          linearLayoutItemList.setSortType(sortType);
          linearLayoutSubItemList.setSortType(sortType);
        }

        linearLayoutItemList.setOnSortClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            showSortTypeDialog();
          }
        });
      }

      linearLayoutSubItemList.setOnClickListener(new CustomCodeListItemRow.CodeItemClickListener() {

        @Override
        public void onItemClick(int id, String item, int note) {
          codeLibrary.addCommonUse(note);
          selectCode(item, note);
        }
      });

      // When the current code belongs to a group, the sub list opens already filled with that
      // group and the code highlighted.
      if (currentFeatureSelect != null && !currentFeatureSelect.description.isEmpty()) {
        listStringItem.clear();
        for (int i = 0; i < features.size(); i++) {
          StyledFeature feature = features.get(i);
          if (currentFeatureSelect.description.equals(feature.description)) {
            if(currentFeatureSelect.code.equals(feature.code))
            {
              // Set before the node is added, so the size equals the index the matching node will
              // take.
              linearLayoutSubItemList.setSelectIndex(listStringItem.size());
            }

            ProjectNode projectNodeItem = new ProjectNode();
            projectNodeItem.id = i;
            projectNodeItem.name = feature.name;
            projectNodeItem.code = feature.code;
            projectNodeItem.remark = feature.remark;
            projectNodeItem.style = feature.getActivePen();

            listStringItem.add(projectNodeItem);
          }
        }

        linearLayoutSubItemList.clearItems();
        linearLayoutSubItemList.addNodes(listStringItem);
        linearLayoutSubItemList.refresh();
        linearLayoutSubItemList.setVisibility(View.VISIBLE);
      } else {
        linearLayoutSubItemList.setVisibility(View.GONE);
      }
    } else {
      linearLayoutItemList.setVisibility(View.GONE);
      linearLayoutSubItemList.setVisibility(View.GONE);
    }

    // Runs after every rebuild so the window follows the new content height.
    this.adjustWindowSize();
  }

  private void adjustWindowSize() {
    Display display = getWindowManager().getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);

    WindowManager.LayoutParams p = getWindow().getAttributes();
    windowParams = new WindowManager.LayoutParams();
    windowParams.copyFrom(p);

    // Example: a 1080 by 1920 display gives a height limit of 1824 and a width of 1026 pixels.
    double conditionHeight = 0.95 * size.y;

    View panelTitle = this.findViewById(R.id.customActivityTitle);
    View panelButton = this.findViewById(R.id.linearLayout_Content);
    // The height is capped only when title plus content would exceed 95 percent of the display
    // height; otherwise it stays as set.
    if (panelTitle.getHeight() + panelButton.getHeight() > conditionHeight) {
      p.height = (int) (conditionHeight);
    }

    p.width = (int) (0.95 * size.x);

    // Light dimming of the content behind the window.
    p.dimAmount = 0.2f;

    getWindow().setAttributes(p);
  }

  /**
   * Static, so the chosen sort order outlives this activity instance; -1 means none chosen yet.
   */
  private static int sortType = -1;
  /**
   * Offers four orders, by name or code, each ascending or descending; the chosen list position
   * becomes sortType.
   */
  private void showSortTypeDialog() {
    ArrayList<String> items = new ArrayList<>();
    items.add(AppHelper.getStringById(R.string.label_sort_name_pos));
    items.add(AppHelper.getStringById(R.string.label_sort_name_neg));
    items.add(AppHelper.getStringById(R.string.label_sort_code_pos));
    items.add(AppHelper.getStringById(R.string.label_sort_code_neg));

    CustomInputActivity.InputIntentBuilder inputIntentBuilder = new CustomInputActivity.InputIntentBuilder(this);
    inputIntentBuilder.mode(2);
    inputIntentBuilder.valueList(items);
    // Preselects the current sort type; -1 preselects nothing.
    inputIntentBuilder.selectedIndex(sortType);
    inputIntentBuilder.title(getString(R.string.string_sort_type));

    inputIntentBuilder.listener(new CustomInputActivity.ResultListener() {
      @Override
      public void onResult(String value, int index) {
        // The new order is applied at once to both the item list and the sub list.
        sortType = index;

        CustomCodeItemListLayout linearLayoutItemList = (CustomCodeItemListLayout) findViewById(R.id.linearLayout_ItemList);
        linearLayoutItemList.setSortType(sortType);
        CustomCodeItemListLayout linearLayoutSubItemList = (CustomCodeItemListLayout) findViewById(R.id.linearLayout_SubItemList);
        linearLayoutSubItemList.setSortType(sortType);
      }
    });
    inputIntentBuilder.show();
  }

  /**
   * Returns the chosen code with its library index (-1 for other-use entries) and, when the check
   * button is shown, the add flag, then closes.
   */
  public void selectCode(String resultValue, int selectIndex) {
    Intent intent = new Intent();
    intent.putExtra("resultValue", resultValue);
    intent.putExtra("selectedIndex", selectIndex);
    if (getVisibilityById(R.id.checkButton_Add) == View.VISIBLE) {
      intent.putExtra("addCode", getCheckedById(R.id.checkButton_Add));
    }

    setResult(998, intent);
    finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // R.id.button_Right is used as the request code for the library editor started from the title
    // bar.
    if (requestCode == R.id.button_Right && 998 == resultCode) {
      CodeLibrary codeLibrary = CodeLibraryManager.getInstance().getCurrentLibrary();
      // With no library or an empty one there is nothing to choose, so the picker closes instead
      // of rebuilding.
      if (codeLibrary == null || codeLibrary.getItemCount() == 0) {
        finish();
      } else {
        loadCodeList();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_custom_code_select);

    this.loadCodeList();

    EditText editTextSelect = (CustomEditText) findViewById(R.id.editText_Select);
    if (editTextSelect != null) {
      editTextSelect.addTextChangedListener(new TextWatcher() {
        String lastText = "";

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
          // Skips filtering when the text is the same as the last applied filter.
          if (lastText.equals(getTextById(R.id.editText_Select))) {
            return;
          }

          lastText = getTextById(R.id.editText_Select);

          CustomCodeItemListLayout linearLayoutItemList = (CustomCodeItemListLayout) findViewById(R.id.linearLayout_ItemList);
          // Only the main item list is filtered; the sub list keeps its contents.
          linearLayoutItemList.setFilter(lastText);
        }
      });
    }

    CustomActivityTitle customActivityTitle = (CustomActivityTitle) findViewById(R.id.customActivityTitle);
    customActivityTitle.setOnRightClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(AppHelper.currentActivity, EntityCodeLibraryActivity.class);
        // Its result comes back through onActivityResult with this request code.
        startActivityForResult(intent, R.id.button_Right);
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Restores the attributes saved before the size and dim changes.
    if (windowParams != null) {
      getWindow().setAttributes(windowParams);
    }
  }
}
