/*
 * Builds the home page sections from a list of explore entries. For each entry it inflates a
 * section with a title and a "more" row that opens HomeDesActivity with the explore id and type.
 * The section also holds a horizontal RecyclerView of the entry's articles, and tapping an article
 * image opens HouseWebActivity. Sections are appended to the given LinearLayout in list order, and
 * existing children are kept, so each call adds further sections.
 */
package com.torrarel.control;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torrarel.R;
import com.torrarel.activity.HomeDesActivity;
import com.torrarel.activity.house.HouseWebActivity;
import com.torrarel.adapter.BaseRecyclerAdapter;
import com.torrarel.adapter.RecyclerViewHolder;
import com.torrarel.bean.HomeIndexBean;

import java.util.ArrayList;
import java.util.List;

public class HomeControl {

    public static void bindView(final Context context, LinearLayout allList, ArrayList<HomeIndexBean.Explore> explores){
        if(explores!=null){
            for (int i = 0; i < explores.size(); i++) {
                final HomeIndexBean.Explore explore = explores.get(i);
                final ArrayList<HomeIndexBean.Article> articles = explore.getArticle();
                // This check sits inside the loop but returns from the whole method. Since the
                // context never changes, a null context returns on the first pass, and no section
                // is added at all.
                if(context==null){
                    return;
                }
                // Inflated without a parent; the view is attached later by allList.addView.
                View parent = LayoutInflater.from(context).inflate(R.layout.item_home_list,null);
                TextView title = parent.findViewById(R.id.title);
                parent.findViewById(R.id.more_rl).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, HomeDesActivity.class);
                        intent.putExtra("exploreId",explore.getId());
                        intent.putExtra("title",explore.getType());
                        // Starting an activity from a context that is not an Activity requires
                        // NEW_TASK; the flag is set so an application context also works.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
                title.setText(explore.getType());
                RecyclerView recyclerView = parent.findViewById(R.id.recyclerView);
                LinearLayoutManager manager = new LinearLayoutManager(context);
                manager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recyclerView.setLayoutManager(manager);
                // The delegate hands the adapter the captured articles list and a single item
                // layout, and binds each row by index into that list.
                BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(context, new BaseRecyclerAdapter.Delegate() {
                    @Override
                    public List getData() {
                      return articles;
                    }

                    @Override
                    public int getLayoutId(ViewGroup parent, int type) {
                        return R.layout.item_recyler_view;
                    }

                    @Override
                    public void bindView(RecyclerViewHolder holder, final int position, Object data) {
                        // The separator is hidden on the first item, so separators appear only
                        // between articles.
                        if(position==0){
                            holder.getView(R.id.fengexian).setVisibility(View.GONE);
                        }else{
                            holder.getView(R.id.fengexian).setVisibility(View.VISIBLE);
                        }
                        holder.setText(R.id.title,articles.get(position).getSubject());
                        SimpleDraweeView iamge = holder.getView(R.id.image);
                        iamge.setImageURI(articles.get(position).getImg());
                        // The item view is tagged with the detail url, but the click listener
                        // below is on the image only.
                        holder.itemView.setTag(articles.get(position).getDetailUrl());
                        // Position is captured as a final value, and a new listener is made on
                        // every bind, so each image always opens the article it currently shows.
                        iamge.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, HouseWebActivity.class);
                                intent.putExtra("articleId",articles.get(position).getId());
                                intent.putExtra("url",articles.get(position).getDetailUrl());
                                intent.putExtra("title",explore.getType());
                                intent.putExtra("articleTitle",articles.get(position).getSubject());
                                intent.putExtra("image",articles.get(position).getImg());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        });
                    }
                });
                recyclerView.setAdapter(adapter);
                allList.addView(parent);
            }
        }



    }
}
