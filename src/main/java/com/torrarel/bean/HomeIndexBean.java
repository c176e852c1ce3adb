/*
 * Home page data: a background image, the city list behind the city spinner, and explore sections
 * that group articles under a type. Article adds nothing to HomeMoreBean, so every article has the
 * same id, subject, image and detailUrl shape.
 */
package com.torrarel.bean;

import java.util.ArrayList;

public class HomeIndexBean {
    private String bgImg;
    private ArrayList<Citys> citys;
    private ArrayList<Explore> explore;

    public String getBgImg() {
        return bgImg;
    }

    public ArrayList<Citys> getCitys() {
        return citys;
    }

    public ArrayList<Explore> getExplore() {
        return explore;
    }

    public static class Citys {
        private String id;
        private String city;

        public String getId() {
            return id;
        }

        public String getCity() {
            return city;
        }
    }

    public static class Explore {
        private String id;
        private String type;
        private ArrayList<Article> article;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public ArrayList<Article> getArticle() {
            return article;
        }
    }

    public static class Article extends HomeMoreBean {
    }
}
