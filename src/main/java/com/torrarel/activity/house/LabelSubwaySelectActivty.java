/*
 * Multi-select list used in two modes, chosen by the "flag" extra. Mode 1 shows house tag strings,
 * tracks the selected positions in houseTagFlag, and lets the user add a label through
 * CreateLabelActivity. Any other value shows subway Type items, keeps selection in each item's
 * isSelect field, and preselects items from a comma-separated id string. The confirm text in the
 * title bar returns the chosen items under "data" with RESULT_OK.
 */
package com.torrarel.activity.house;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrarel.R;
import com.torrarel.activity.BaseActivity;
import com.torrarel.adapter.BaseRecyclerAdapter;
import com.torrarel.adapter.RecyclerViewHolder;
import com.torrarel.bean.GetHouseConfigBean;
import com.torrarel.bean.GetHouseConfigBean.Type;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 多列表选择框
 */

public class LabelSubwaySelectActivty extends BaseActivity{

    private RecyclerView recyclerView;

    private ArrayList<String> houseTag;

    private ArrayList<GetHouseConfigBean.Type> subways;

    private BaseRecyclerAdapter baseRecyclerAdapter;

    private TextView create_label;

    /**
     * Defaults to 1, the tag mode, when the extra is absent.
     */
    private int flag;

    /**
     * Positions of selected tags in the order they were picked; used only in tag mode and never
     * holds the same position twice.
     */
    private ArrayList<Integer> houseTagFlag = new ArrayList<>();

    /**
     * Comma-separated subway ids to preselect, e.g. "3,5".
     */
    private String selectedSubWay;

    @Override
    public void initData() {

        flag = getIntent().getIntExtra("flag",1);
        if (flag == 1){
            houseTag = (ArrayList<String>)getIntent().getSerializableExtra("data");
            create_label.setVisibility(View.VISIBLE);
            setTitle(getString(R.string.n23));
        }else {
            subways = (ArrayList<Type>)getIntent().getSerializableExtra("data");
            create_label.setVisibility(View.GONE);
            selectedSubWay = getIntent().getStringExtra("selectedSubway");
            // An empty string skips preselection. Otherwise every subway whose id matches any
            // listed id is marked, e.g. "3,5" marks the items with ids 3 and 5.
            if (selectedSubWay.length() > 0){
                String[] idList = selectedSubWay.split(",");
                for (String selectedId: idList){
                    for (int j = 0; j < subways.size(); j++){
                        Type subway = subways.get(j);
                        if (subway.getId().equals(selectedId)){
                            subway.isSelect = true;
                        }
                    }
                }
            }
            setTitle(getString(R.string.n35));
        }
        baseRecyclerAdapter = new BaseRecyclerAdapter<Object>(this, new BaseRecyclerAdapter.Delegate<Object>() {
            @Override
            public List getData() {
                // The adapter reads the list for the current mode each time it needs data, so
                // items appended later show after a refresh.
                return flag==1?houseTag:subways;
            }

            @Override
            public int getLayoutId(ViewGroup parent, int viewType) {
                return R.layout.item_text_view;
            }

            @Override
            public void bindView(RecyclerViewHolder holder, final int position, Object object) {
                // The position is stored on the row view as its tag.
                holder.itemView.setTag(position);
                if (flag == 1){
                    String tag = (String) object;
                    holder.setText(R.id.label,tag);
                    if (houseTagFlag.contains(position)) {
                        holder.getView(R.id.checkImg).setVisibility(View.VISIBLE);
                    }else {
                        holder.getView(R.id.checkImg).setVisibility(View.GONE);
                    }
                }else {
                    Type subway = (Type) object;
                    holder.setText(R.id.label,subway.getName());
                    if (subway.isSelect) {
                        holder.getView(R.id.checkImg).setVisibility(View.VISIBLE);
                    }else {
                        holder.getView(R.id.checkImg).setVisibility(View.GONE);
                    }
                }
            }
        });

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(baseRecyclerAdapter);

        baseRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                if (flag == 1) {
                    if (houseTagFlag.contains(pos)) {
                        // Wrapping pos in Integer removes that value from the list; remove(int)
                        // would instead drop whatever sits at that index.
                        houseTagFlag.remove(Integer.valueOf(pos));
                    }else {
                        houseTagFlag.add(pos);
                    }
                }else {
                    subways.get(pos).isSelect = !subways.get(pos).isSelect;
                }
                // A full refresh redraws every check mark from the current selection state.
                baseRecyclerAdapter.notifyDataSetChanged();
            }
        });

        create_label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LabelSubwaySelectActivty.this,CreateLabelActivity.class);
                // Request code 1 is the one onActivityResult matches for a newly created label.
                startActivityForResult(intent,1);
            }
        });
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(getString(R.string.l15));

        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent mIntent = new Intent();
                if (flag == 1){
                    ArrayList<String> data = new ArrayList<>();
                    // Tags are returned in selection order, not list order: picking positions 2
                    // then 0 returns tag 2 first.
                    for (Integer i:houseTagFlag) {
                        data.add(houseTag.get(i));
                    }
                    mIntent.putExtra("data",data);
                }else {
                    ArrayList<GetHouseConfigBean.Type> sub = new ArrayList<>();
                    // Subways are returned in list order, taken from their isSelect flags.
                    for (int i = 0; i < subways.size(); i++){
                        if (subways.get(i).isSelect){
                            sub.add(subways.get(i));
                        }
                    }
                    mIntent.putExtra("data",sub);
                }
                LabelSubwaySelectActivty.this.setResult(RESULT_OK, mIntent);
                //结束当前的activity生命
                LabelSubwaySelectActivty.this.finish();
            }
        });
    }
    @Override
    protected  void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (data != null){
                    // The new label goes to the end and is selected at once: with 4 existing tags
                    // it lands at index 4, and 4 is added to houseTagFlag.
                    houseTag.add(data.getStringExtra("label"));
                    houseTagFlag.add(houseTag.size() - 1);
                    baseRecyclerAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void findView() {
        // initData also sets a title for each mode.
        setTitle(getString(R.string.n35));
        recyclerView = findViewById(R.id.recyclerView);
        create_label = findViewById(R.id.create_label);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_subway_select;
    }
}
