/*
 * Second step of the listing flow: collects a text description and a grid of photos, uploads the
 * photos, and sends the HouseDesBean from HouseDesActivity on to RoomAmenitiesActivity with desc
 * and imgs filled in. arrs backs the grid. Its index 0 is an empty ImageBean drawn as the
 * add-photo cell, and later entries hold either local paths from the picker or URLs of an existing
 * house, read from HouseDesActivity.houseInfo in edit mode. Tapping cell 0 checks storage
 * permissions and goes to the PickConfig picker, whose results arrive in onActivityResult; tapping
 * any other cell offers to delete that photo. Picked files are compressed on a background thread,
 * and the upload replaces arrs with the list ImageUpdate returns.
 */
package com.torrarel.activity.house;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torrarel.R;
import com.torrarel.activity.BaseActivity;
import com.torrarel.adapter.BaseRecyclerAdapter;
import com.torrarel.adapter.RecyclerViewHolder;
import com.torrarel.adapter.SpacesItemDecoration;
import com.torrarel.bean.HouseDesBean;
import com.torrarel.bean.ImageBean;
import com.torrarel.utils.DensityUtil;
import com.torrarel.utils.ImageUpdate;
import com.torrarel.utils.ImageUtils;
import com.wq.photo.widget.PickConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class HouseDesPicActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private BaseRecyclerAdapter baseRecyclerAdapter;

    private EditText house_des;
    private Button next_btn;

    /**
     * Grid contents, with the add-photo placeholder kept at index 0.
     */
    private ArrayList<ImageBean> arrs = new ArrayList<>();

    private ProgressDialog mpDialog;


    private ArrayList<String> tokens = new ArrayList<>();

    private ImageUpdate imageUpdate;
    private HouseDesBean houseDesBean;

    @Override
    public int getContentView() {
        return R.layout.activity_des_pic;
    }

    @Override
    public void initData() {
        // This bean is changed in place and forwarded in updateAllImg.
        houseDesBean = (HouseDesBean) getIntent().getSerializableExtra("data");
        // The placeholder must come first: the click handler treats position 0 as "add", the
        // compression loop starts at 1, and the count limits include it.
        arrs.add(new ImageBean());
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(baseRecyclerAdapter);
        // 5dp converted to pixels, used as both spacings.
        int spacing = DensityUtil.dip2px(getBaseContext(), 5);
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacing, spacing));
        setTitle(getString(R.string.n48));

        // Prefills only when houseInfo was loaded by HouseDesActivity's edit-mode request.
        // Existing images are added with a URL and no path, so bindView loads them remotely and
        // compression skips them.
        if (1 == getIntent().getIntExtra("isUpdate", 0) && HouseDesActivity.houseInfo != null) {
            house_des.setText(HouseDesActivity.houseInfo.getDesc());
            for(int i=0;i<HouseDesActivity.houseInfo.getImgs().size();i++) {
                arrs.add(new ImageBean(null, HouseDesActivity.houseInfo.getImgs().get(i),true));
            }
            baseRecyclerAdapter.notifyDataSetChanged();

        }

    }

    @Override
    public void findView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        recyclerView = findViewById(R.id.recyclerView);
        house_des = findViewById(R.id.house_des);
        // getData returns the current arrs field on each call, so the adapter still follows the
        // list after onUploaded reassigns arrs.
        baseRecyclerAdapter = new BaseRecyclerAdapter<ImageBean>(this, new BaseRecyclerAdapter.Delegate<ImageBean>() {
            @Override
            public List<ImageBean> getData() {
                return arrs;
            }

            @Override
            public int getLayoutId(ViewGroup parent, int viewType) {
                return R.layout.item_image;
            }

            @Override
            public void bindView(RecyclerViewHolder holder, int position, ImageBean item) {

                holder.itemView.setTag(position);
                SimpleDraweeView imageView = holder.getView(R.id.image);


                // Neither path nor url marks the placeholder. When both are set, the local path is
                // used.
                if (item.path == null && item.url == null)
                    imageView.setImageResource(R.mipmap.addphotos);
                else if (item.path != null) {
                    Bitmap bm = BitmapFactory.decodeFile(item.path);
                    // Scales the decoded file to a 72 by 128 thumbnail. OPTIONS_RECYCLE_INPUT
                    // recycles the full-size bitmap once the thumbnail is made.
                    Bitmap bitmap = ThumbnailUtils.extractThumbnail(bm, 72, 128,
                            ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageURI(item.url);
                }
            }
        });
        baseRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {

                // pos is also the index into arrs, so it can go straight to deleteImg.
                if (pos != 0)
                    deleteImg(pos);
                else
                    checkPermission();
            }
        });
        next_btn = findViewById(R.id.next_btn);
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counts include the placeholder: fewer than 4 entries means fewer than three
                // photos, and more than 17 means more than sixteen. For example, the placeholder
                // plus 3 photos (size 4) passes.
                if (TextUtils.isEmpty(house_des.getText().toString())) {
                    Toast.makeText(getBaseContext(), getString(R.string.n52), Toast.LENGTH_SHORT).show();
                } else if (arrs.size() < 4)
                    Toast.makeText(getBaseContext(),  getString(R.string.n50), Toast.LENGTH_SHORT).show();
                else if (arrs.size() > 17) {
                    Toast.makeText(getBaseContext(), getString(R.string.n49), Toast.LENGTH_SHORT).show();
                } else {
                    updateAllImg();
                }
            }
        });
        // One dialog serves both compression and upload, and the user can cancel it.
        mpDialog = new ProgressDialog(this);
        mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mpDialog.setCancelable(true);
    }

    private void checkPermission() {
        // Both storage permissions must be granted before the picker is configured; otherwise both
        // are requested together with code 1.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
             new PickConfig.Builder(this)
                .maxPickSize(16)         //配置选择图片的最大数
                .isneedcamera(true)              //是否需要在界面中显示相机入口(类似微信)
                .spanCount(4)         //配置列数
                .actionBarcolor(Color.parseColor("#20B6B6"))
                .statusBarcolor(Color.parseColor("#20B6B6"))
                .isneedcrop(false)//是否需要剪切
                .pickMode(PickConfig.MODE_MULTIP_PICK) //配置选择器模式，单选还是多选
                .build();

        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked paths are appended after existing entries, with no URL and the third argument
        // false.
        if (resultCode == RESULT_OK && requestCode == 10607) {
            ArrayList<String> paths = data.getStringArrayListExtra("data");
            for (int i = 0; i < paths.size(); i++) {
                arrs.add(arrs.size(), new ImageBean(paths.get(i), null,false));

            }

        }
        mpDialog.setTitle(getString(R.string.a78));
        mpDialog.show();
        // The dialog can be cancelled and images deleted meanwhile, so the thread works on a copy.
        final ArrayList<ImageBean> images = new ArrayList<>(arrs);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts at 1 to skip the placeholder, and compresses only entries with a
                // non-empty local path.
                for (int i = 1; i < images.size(); i++) {
                    if (images.get(i).path != null && images.get(i).path.length() > 0)
                        ImageUtils.compressBmp(new File(images.get(i).path), 480, 800);
                }
                // The dialog and adapter are touched only on the UI thread, after every file is
                // processed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mpDialog.dismiss();
                        baseRecyclerAdapter.notifyDataSetChanged();
                    }
                });

            }
        }).start();
    }

    private void updateAllImg() {
        mpDialog.setTitle(getString(R.string.a54));
        mpDialog.show();
        // The whole list goes to ImageUpdate, placeholder included.
        imageUpdate = new ImageUpdate(getApplicationContext(), arrs, null);
        imageUpdate.setListener(new ImageUpdate.UpdateListener() {
            @Override
            public void onUploaded(final ArrayList<ImageBean> arrayList) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mpDialog.dismiss();
                        // From here on, arrs is the uploaded list.
                        arrs = arrayList;
                        houseDesBean.desc = house_des.getText().toString();
                        LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
                        // Keys keep the list index and entries with a null url are skipped, so
                        // numbering can have gaps. For example, [placeholder with null url, u1,
                        // u2] gives imgs[1]=u1 and imgs[2]=u2. The LinkedHashMap keeps them in
                        // list order.
                        for (int i = 0; i < arrs.size(); i++) {
                            if (arrs.get(i).url != null)
                                hashMap.put("imgs[" + i + "]", arrs.get(i).url);
                        }
                        houseDesBean.imgs = hashMap;
                        Intent intent = new Intent(HouseDesPicActivity.this, RoomAmenitiesActivity.class);
                        intent.putExtra("data", houseDesBean);
                        intent.putExtra("isUpdate", getIntent().getIntExtra("isUpdate", 0));
                        startActivity(intent);
                    }
                });

            }
        });

    }

    /**
     * pos is the arrs index of the tapped cell. Only the confirm button removes the entry and
     * redraws the grid; cancel just closes the dialog.
     */
    private void deleteImg(final int pos) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.Base_Theme_AppCompat_Dialog_Alert);

        dialog.setTitle(getString(R.string.a49));
        dialog.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                arrs.remove(pos);
                baseRecyclerAdapter.notifyDataSetChanged();
            }
        });
        dialog.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }
}
