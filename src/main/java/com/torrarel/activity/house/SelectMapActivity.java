/*
 * Lets the user pick a house's coordinates on a map and forwards them, with the house description,
 * to the picture step. The HouseDesBean from the intent is the shared state. One of four sources
 * writes its longitude and latitude as strings: a map tap, the saved point when an unchanged
 * address is edited, the top result of a keyword search, or a city fallback. findView must run
 * before initData, because initData registers its tap listener on the aMap that findView assigns.
 * The confirm button goes on only once a longitude is set, and the map view receives each
 * forwarded activity lifecycle call.
 */
package com.torrarel.activity.house;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.PoiOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.torrarel.R;
import com.torrarel.activity.BaseActivity;
import com.torrarel.bean.HouseDesBean;
import com.torrarel.sp.UserInfoPreUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectMapActivity extends BaseActivity implements PoiSearch.OnPoiSearchListener {

	@Override
	public void initData() {
		// The bean received here is filled with coordinates below and passed whole to the next
		// activity.
		houseDesBean = (HouseDesBean) getIntent().getSerializableExtra("data");
		 keyWord = getIntent().getStringExtra("keyWord");
		 city = getIntent().getStringExtra("city");
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			// 对地图的单击事件回调
			@Override
			public void onMapClick(LatLng latLng) {
				// Clearing first removes the previous marker or overlay, so only the tapped point
				// stays marked.
				mapView.getMap().clear();
				marker.position(latLng);
				mapView.getMap().addMarker(marker);
				// Coordinates are kept as strings built by concatenation, so 31.23037 becomes
				// "31.23037".
				houseDesBean.longitude = latLng.longitude + "";
				houseDesBean.latitude = latLng.latitude + "";
			}
		});
		setTitle(getString(R.string.n55));
		// An isUpdate value of 1 means the house is being edited. A missing extra defaults to 0
		// and runs a keyword search, as does an edited address.
		if(getIntent().getIntExtra("isUpdate",0) ==1){
			// The saved point is reused only when the keyword equals the stored address exactly,
			// so any edit to the address triggers a new search.
			if(HouseDesActivity.houseInfo != null && keyWord.equals(HouseDesActivity.houseInfo.getAddress())){
				poiItems=new ArrayList<PoiItem>();
				/**
				 * 纬度 经度
				 */
				LatLonPoint savedPoint = new LatLonPoint(Double.parseDouble(HouseDesActivity.houseInfo.getLatitude()), Double.parseDouble(HouseDesActivity.houseInfo.getLongitude()));

				// The stored latitude and longitude strings are parsed, latitude first, and
				// wrapped in a PoiItem with empty id, title and snippet so PoiOverlay can draw it.
				PoiItem savedPointItem = new PoiItem("",savedPoint, "", "");
				poiItems.add(savedPointItem);
				PoiOverlay poiOverlay = new PoiOverlay(aMap, poiItems);
				// Removing before adding keeps overlays from stacking, and zoomToSpan fits the
				// camera to the single point.
				poiOverlay.removeFromMap();
				poiOverlay.addToMap();
				poiOverlay.zoomToSpan();
				houseDesBean.longitude = poiItems.get(0).getLatLonPoint().getLongitude()+"";
				houseDesBean.latitude = poiItems.get(0).getLatLonPoint().getLatitude() + "";
			}else {
				// A changed address is searched for, as for a new house.
				doSearchQuery();
			}

		}else {
			doSearchQuery();
		}

	}


	@Override
	public void findView() {
		mapView = findViewById(R.id.map);
		// The MapView must receive onCreate before getMap is used.
		mapView.onCreate(savedInstanceState);
		// Only "zh" selects the Chinese map; null or any other language falls back to English.
		String language = UserInfoPreUtils.getInstance(this).getLanguage();
		if (language == null) {
			mapView.getMap().setMapLanguage("en");
		} else if (language.equals("zh")) {
			mapView.getMap().setMapLanguage("zh_cn");
		} else {
			mapView.getMap().setMapLanguage("en");
		}
		aMap = mapView.getMap();
		aMap.getUiSettings().setScrollGesturesEnabled(true);
		findViewById(R.id.queding).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Latitude is always written together with longitude, so a null longitude means no
				// location has been chosen yet.
				if (houseDesBean.longitude == null) {
					Toast.makeText(getBaseContext(), "请选择位置", Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(SelectMapActivity.this,
							HouseDesPicActivity.class);
					intent.putExtra("data", houseDesBean);
					// The edit flag is passed on unchanged, defaulting to 0 when absent.
					intent.putExtra("isUpdate",getIntent().getIntExtra("isUpdate",0));
					startActivity(intent);
				}
			}
		});
	}

    private MapView mapView;// 地图控件
	private AMap aMap;// 地图对象
	private PoiResult poiResult; // poi返回的结果
	private PoiSearch.Query query;// Poi查询条件类
	private PoiSearch poiSearch;// POI搜索
	private List<PoiItem> poiItems;// poi数据
	private LatLonPoint latLonPoint = new LatLonPoint(0,0);
	/**
	 * One MarkerOptions instance is reused for every marker, with its position overwritten before
	 * each addMarker.
	 */
	MarkerOptions marker = new MarkerOptions();
	 private  String keyWord;
	 private   String city;
	 private HouseDesBean houseDesBean;
	 /**
		 * 开始进行poi搜索
		 */
		protected void doSearchQuery() {
			// Restricts the search to four POI type categories joined by "|".
			String poi = "商务住宅|交通设施服务|道路附属设施|地名地址信息";
			query = new PoiSearch.Query(keyWord, poi, city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
			// With a page size of 1, page 0 and the city limit, only the best match inside the
			// given city is returned.
			query.setPageSize(1);// 设置每页最多返回多少条poiitem
			query.setPageNum(0);// 设置查第一页
			query.setCityLimit(true);

			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			// The result arrives later in onPoiSearched.
			poiSearch.searchPOIAsyn();// 异步搜索

		}


	@Override
	public int getContentView() {
		return R.layout.activity_select_map;
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// The first POI is used when the search returns any: the camera moves to it at zoom 18, a
		// marker is placed, and the bean takes its coordinates.
		if (result != null && result.getQuery() != null) {
			poiItems = result.getPois();
			if(!(poiItems.size()<1)) {
				mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(poiItems.get(0).getLatLonPoint().getLatitude(), poiItems.get(0).getLatLonPoint().getLongitude()), 18));
				mapView.getMap().clear();
				marker.position(new LatLng(poiItems.get(0).getLatLonPoint().getLatitude(), poiItems.get(0).getLatLonPoint().getLongitude()));
				mapView.getMap().addMarker(marker);
				houseDesBean.longitude = poiItems.get(0).getLatLonPoint().getLongitude()+"";
				houseDesBean.latitude = poiItems.get(0).getLatLonPoint().getLatitude() + "";

				return;
			}
		}
		// This fallback runs when the result or query is null or the list is empty. A city
		// containing either spelling of Shanghai gets 31.23037, 121.4737, and any other city gets
		// the Beijing point.
		poiItems=new ArrayList<PoiItem>();
		/**
		 * 纬度 经度
		 */
	    LatLonPoint shanghaiPoint = new LatLonPoint(31.23037, 121.4737);
		LatLonPoint beijingPoint = new LatLonPoint(39.90469, 116.40717);
		PoiItem shanghaiItem = new PoiItem("", shanghaiPoint, "", "");
		PoiItem beijingItem = new PoiItem("", beijingPoint, "", "");
		if(city.contains("Shanghai")||city.contains("上海")) {
			poiItems.add(shanghaiItem);
		}else{
			poiItems.add(beijingItem);
		}

		mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(poiItems.get(0).getLatLonPoint().getLatitude(), poiItems.get(0).getLatLonPoint().getLongitude()), 18));
		mapView.getMap().clear();
		marker.position(new LatLng(poiItems.get(0).getLatLonPoint().getLatitude(), poiItems.get(0).getLatLonPoint().getLongitude()));
		mapView.getMap().addMarker(marker);
		houseDesBean.longitude = poiItems.get(0).getLatLonPoint().getLongitude()+"";
		houseDesBean.latitude = poiItems.get(0).getLatLonPoint().getLatitude() + "";

	}


	/**
	 * Single-item searches are not used, so this callback does nothing.
	 */
	@Override
	public void onPoiItemSearched(PoiItem poiItem, int rCode) {
	}

	/**
	 * 城市建议列表
	 */
	private void showSuggestCity(List<SuggestionCity> cities) {
		// Builds one message listing each suggested city's name, city code and ad code, one line
		// per city.
		String infomation = "推荐城市\n";
		for (int i = 0; i < cities.size(); i++) {
			infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
					+ cities.get(i).getCityCode() + "城市编码:"
					+ cities.get(i).getAdCode() + "\n";
		}
		Toast.makeText(getBaseContext(), infomation, Toast.LENGTH_LONG).show();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

}
