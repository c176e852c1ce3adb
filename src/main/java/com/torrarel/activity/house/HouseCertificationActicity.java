/*
 * Collects and submits the photos that certify a house. Tapping the single image view picks one ID
 * photo, which is uploaded at once with one of the upload tokens fetched at start and whose
 * returned URL is kept in img. Tapping the first grid tile adds data photos to arrs, and tapping
 * any other tile offers to delete it. The next button runs commit, which checks both parts,
 * uploads the grid images through ImageUpdate, then posts the house id, the ID URL and the
 * comma-joined image URLs. The isShenFen flag, set by whichever picker was opened, tells
 * onActivityResult where the picked paths go.
 */
package com.torrarel.activity.house;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.torrarel.R;
import com.torrarel.RentingApplication;
import com.torrarel.activity.BaseActivity;
import com.torrarel.adapter.BaseRecyclerAdapter;
import com.torrarel.adapter.RecyclerViewHolder;
import com.torrarel.adapter.SpacesItemDecoration;
import com.torrarel.bean.ImageBean;
import com.torrarel.bean.ResponseBaseResult;
import com.torrarel.bean.TokenBean;
import com.torrarel.network.CommonRequest;
import com.torrarel.utils.DensityUtil;
import com.torrarel.utils.ImageUpdate;
import com.torrarel.utils.ImageUtils;
import com.torrarel.utils.LogUtils;
import com.torrarel.view.RenZhengPopup;
import com.wq.photo.widget.PickConfig;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HouseCertificationActicity extends BaseActivity {
    private RecyclerView recyclerView;
    private SimpleDraweeView image;
    private Button next_btn;
    /**
     * Index 0 holds the empty ImageBean added in initData, which acts as the add tile. New picks
     * are appended after it, and a tap on position 0 opens the picker instead of deleting, so it
     * stays first until updateAllImg replaces the list.
     */
    private ArrayList<ImageBean> arrs = new ArrayList<>();
    private BaseRecyclerAdapter baseRecyclerAdapter;
    private ImageUpdate imageUpdate;
    /**
     * Spinner shown while updateAllImg uploads the grid; it is dismissed in the upload listener.
     */
    private ProgressDialog mpDialog;
    /**
     * URL of the uploaded ID photo; null until an upload succeeds.
     */
    private String img;
    //可用的上传Token
    private ArrayList<String> tokens;
    /**
     * True when the ID-photo picker was opened last, false when the grid picker was;
     * onActivityResult reads it to route the picked paths.
     */
    private boolean isShenFen;

    @Override
    public int getContentView() {
        return R.layout.activity_certification;
    }

    @Override
    public void initData() {
        setTitle(getString(R.string.house_vrified));
        //获取七牛token
        Type type = new TypeToken<ResponseBaseResult<TokenBean>>() {
        }.getType();
        // Asks for 15 tokens in one request; each ID upload in updateShenFen takes one off the
        // front of the list. The TypeToken keeps the generic ResponseBaseResult<TokenBean> type so
        // the data can be cast to TokenBean.
        HashMap<String, String> param = new HashMap<>();
        param.put("num", "15");
        new CommonRequest(this).requestByMap("/tools/getToken", param, new CommonRequest.RequestCallListener() {
            @Override
            public void response(boolean isSucceed, ResponseBaseResult responseBaseResult) {
                if (isSucceed) {
                    try {
                        // If the request fails or the cast throws, tokens stays null, and
                        // updateShenFen then skips every ID upload, so commit cannot pass.
                        TokenBean tokenBean = (TokenBean) responseBaseResult.getData();
                        tokens = tokenBean.getUptoken();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, type);
        // The empty bean becomes the add tile that bindView draws with the placeholder icon.
        arrs.add(new ImageBean());
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(baseRecyclerAdapter);

        // 5 dp is converted to pixels for the device density and used for both gaps.
        int spacing = DensityUtil.dip2px(getBaseContext(), 5);
        recyclerView.addItemDecoration(new SpacesItemDecoration(spacing, spacing));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the permission check so that a later picker result is routed to the
                // ID photo, not the grid.
                isShenFen = true;
                //申请读写权限
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED) {
                    // One photo only, since a single ID image is stored.
                    new PickConfig.Builder(HouseCertificationActicity.this)
                            .maxPickSize(1)
                            .isneedcamera(true)
                            .spanCount(4)
                            .actionBarcolor(Color.parseColor("#20B6B6"))
                            .statusBarcolor(Color.parseColor("#20B6B6"))
                            .isneedcrop(false)
                            .pickMode(PickConfig.MODE_MULTIP_PICK)
                            .build();
                } else {
                    // The toast shows only when the system reports a rationale should be given;
                    // both storage permissions are requested with code 1 either way.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(HouseCertificationActicity.this, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
                    }
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }

            }
        });
    }

    @Override
    public void findView() {
        recyclerView = findViewById(R.id.recyclerView);
        image = findViewById(R.id.image);
        next_btn = findViewById(R.id.next_btn);
        baseRecyclerAdapter = new BaseRecyclerAdapter<>(this, new BaseRecyclerAdapter.Delegate() {
            @Override
            public List getData() {
                return arrs;
            }

            @Override
            public int getLayoutId(ViewGroup parent, int viewType) {
                return R.layout.item_image;
            }

            @Override
            public void bindView(RecyclerViewHolder holder, int position, Object item) {
                // The position tag lets the adapter's click handling know which item was tapped.
                holder.itemView.setTag(position);
                ImageView imageView = holder.getView(R.id.image);
                ImageBean imageBean = (ImageBean) item;
                // A bean with neither path nor url is the add tile; any other bean is drawn by
                // decoding its local file path.
                if (imageBean.path == null && imageBean.url == null) {
                    imageView.setImageResource(R.mipmap.update_img);
                } else {
                    imageView.setImageBitmap(BitmapFactory.decodeFile(imageBean.path));
                }

            }
        });
        baseRecyclerAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, final int pos) {
                // Position 0 is the add tile, so it opens the grid picker; the flag is cleared so
                // the result is appended to arrs.
                if (pos == 0) {
                    isShenFen = false;
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_GRANTED) {
                        // Up to 9 per pick, but each pick is appended, so repeated picks can make
                        // the grid larger than 9.
                        new PickConfig.Builder(HouseCertificationActicity.this)
                                .maxPickSize(9)
                                .isneedcamera(true)
                                .spanCount(4)
                                .actionBarcolor(Color.parseColor("#20B6B6"))
                                .statusBarcolor(Color.parseColor("#20B6B6"))
                                .isneedcrop(false)
                                .pickMode(PickConfig.MODE_MULTIP_PICK)
                                .build();
                    } else {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(HouseCertificationActicity.this, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
                        }
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                } else {
                    // Any other tile is a picked photo and asks for confirmation before removal.
                    deleteImg(pos);
                }
            }
        });
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    /**
     * 批量更新图片
     */
    private void updateAllImg() {
        mpDialog = new ProgressDialog(this);
        mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mpDialog.setTitle(getString(R.string.a54));
        mpDialog.show();
        // arrs is passed with the add tile still at index 0; the list the listener gets back
        // replaces arrs.
        imageUpdate = new ImageUpdate(getApplicationContext(), arrs, null);
        imageUpdate.setListener(new ImageUpdate.UpdateListener() {
            @Override
            public void onUploaded(final ArrayList<ImageBean> imageBeans) {
                // Posting to the UI thread lets the dialog be dismissed and the next request be
                // made on the main thread, whichever thread the listener runs on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mpDialog.dismiss();
                        // The adapter's getData reads this field on every call, so the grid shows
                        // the replaced list from now on.
                        arrs = imageBeans;
                        updateImgDone();
                    }
                });
            }
        });
    }

    private void commit() {
        // img is set only by a successful ID upload callback. Submission is blocked until that
        // upload has finished; picking a new ID photo and a failed upload reset it to null.
        if (img == null) {
            Toast.makeText(getBaseContext(), "请上传身份证", Toast.LENGTH_SHORT).show();
        } else if (arrs.size() < 2) {
            Toast.makeText(getBaseContext(), "请上传资料图片", Toast.LENGTH_SHORT).show();
        } else {
            updateAllImg();
        }
    }

    private void updateImgDone() {
        // Each bean's url is appended with a comma and the last comma dropped, e.g. urls a and b
        // give "a,b"; the length check avoids deleting from an empty buffer when arrs is empty.
        StringBuffer sb = new StringBuffer();
        for (ImageBean bean : arrs) {
            sb.append(bean.url + ",");
        }
        if (sb.toString().length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        Type type = new TypeToken<ResponseBaseResult<String>>() {
        }.getType();
        HashMap<String, String> param = new HashMap<>();
        // The house id comes from the launching intent's "id" extra and is passed on again to the
        // pay screen.
        param.put("houseId", getIntent().getStringExtra("id"));
        param.put("img", img);
        param.put("dataImgs", sb.toString());
        new CommonRequest(this).requestByMap("/house/submitAuthInfo", param, new CommonRequest.RequestCallListener() {
            @Override
            public void response(boolean isSucceed, ResponseBaseResult responseResult) {
                if (isSucceed) {
                    // When authPay is "0" a popup shows the amount and leads to payment; any other
                    // value just closes this screen. A failed request does nothing further.
                    if(getIntent().getStringExtra("authPay").equals("0")) {
                        // Whatever the server returned as data is turned into text by string
                        // concatenation and used both in the popup and as the money extra.
                        final String money = responseResult.getData() + "";
                        final RenZhengPopup popup = new RenZhengPopup(getApplicationContext());
                        popup.setMoney(money);
                        popup.setClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                popup.dismiss();
                                Intent intent = new Intent(HouseCertificationActicity.this, RenZhengPayActivity.class);
                                intent.putExtra("money", money);
                                intent.putExtra("id", getIntent().getStringExtra("id"));
                                startActivity(intent);
                            }
                        });
                        // The response can arrive after the activity has started finishing; the
                        // popup is then not shown.
                        if (!isFinishing()) {
                            popup.showAtLocation(findViewById(R.id.rootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0, getWindow());
                        }
                    } else {
                        finish();
                    }
                }
            }
        }, type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with request code 10607 is handled; cancelled results and other codes
        // are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 10607) {
            final ArrayList<String> paths = data.getStringArrayListExtra("data");
            // An empty selection leaves the ID photo and the grid unchanged.
            if (paths.size() == 0) {
                return;
            }
            // The ID photo is shown from the first path at once and uploaded; grid picks are all
            // appended and shown on the next redraw.
            if (isShenFen) {
                image.setImageBitmap(BitmapFactory.decodeFile(paths.get(0)));
                updateShenFen(paths.get(0));
            } else {
                for (int i = 0; i < paths.size(); i++) {
                    // Inserting at arrs.size() appends, so the add tile stays at index 0.
                    arrs.add(arrs.size(), new ImageBean(paths.get(i), null, false));
                }
                baseRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    private void updateShenFen(String path) {
        // The shown photo is no longer the uploaded one.
        img = null;
        // 令牌尚未获取到或已用完时不上传
        if (tokens == null || tokens.size() == 0) {
            return;
        }
        //压缩图片（分辨率低于1280）
        ImageUtils.compressBmp(new File(path), 720, 1280);
        // remove(0) uses each token once; with 15 fetched, the 16th ID pick finds the list empty
        // and skips the upload.
        RentingApplication.uploadManager.put(new File(path), null, tokens.remove(0),
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // A response without data or url throws here and is only logged, so img
                        // keeps the null set above.
                        try {
                            if (info.isOK()) {
                                // The server's JSON reply carries the file URL under data.url;
                                // that URL becomes img.
                                String url = response.getJSONObject("data").getString("url");
                                LogUtils.i("Upload Success : url = " + url);
                                img = url;
                            } else {
                                img = null;
                                LogUtils.i("Upload Fail");
                                // The toast tells the user the ID upload failed, so commit will
                                // keep asking for the ID photo.
                                Toast.makeText(getBaseContext(), "上传失败", Toast.LENGTH_LONG).show();
                            }
                            LogUtils.i(key + ",\r\n " + info + ",\r\n " + response);

                        } catch (Exception e) {
                            LogUtils.i(e.toString());
                            e.printStackTrace();
                        }
                    }
                }, null);
    }

    private void deleteImg(final int pos) {
        // A confirm dialog guards removal so a stray tap on a tile does not drop a photo.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.Base_Theme_AppCompat_Dialog_Alert);
        dialog.setTitle(getString(R.string.a49));
        dialog.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // pos is the position captured when the tile was tapped; the whole grid is
                // refreshed so later tiles shift down and get new position tags.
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
