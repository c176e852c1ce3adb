/*
 * Keeps the signed-in user's profile values in a private SharedPreferences file, and a serialized
 * list of UserIm objects in a separate app file. One lazily built instance serves the whole
 * process. Each getter and setter maps to a key from Constants through helpers inherited from
 * PrefUtilBase. The user list is read whole from the UserList file, changed in memory and written
 * back whole.
 */
package com.torrarel.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.torrarel.bean.UserIm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 用户信息存储
 */
public class UserInfoPreUtils extends PrefUtilBase {
    private static final String projectSetingPre = "UserInfo_pref";
    private SharedPreferences sp;
    private static UserInfoPreUtils instance;
    private Context context;


    public static UserInfoPreUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (UserInfoPreUtils.class) {
                if (instance == null) {
                    // The Context from the first call is kept for the life of the instance;
                    // Contexts passed on later calls are ignored.
                    instance = new UserInfoPreUtils(context);
                }
            }
        }
        return instance;
    }

    private UserInfoPreUtils(Context context) {
        this.context = context;
        // MODE_PRIVATE keeps the UserInfo_pref file readable only by this app.
        sp = context.getSharedPreferences(projectSetingPre, Context.MODE_PRIVATE);
    }

    @Override
    public SharedPreferences getSp() {
        return sp;
    }

    public void setAvatar(String value) {
        addString(Constants.Avatar, value);
    }

    public String getAvatar() {
        return getStringWithDefaultValueNull(Constants.Avatar);
    }

    public void setName(String value) {
        addString(Constants.Name, value);
    }

    public String getName() {
        return getStringWithDefaultValueNull(Constants.Name);
    }

    public void setWechatName(String value) {
        addString(Constants.WechatName, value);
    }

    public String getWechatName() {
        return getStringWithDefaultValueNull(Constants.WechatName);
    }

    public void setIMToken(String value) {
        addString(Constants.IMToken, value);
    }

    public String getIMToken() {
        return getStringWithDefaultValueNull(Constants.IMToken);
    }

    public void setUserId(String value) {
        addString(Constants.UserId, value);
    }

    public void setPhoneNumber(String value) {
        addString(Constants.PhoneNumber, value);
    }

    public String getPhoneNumber() {
        return getStringWithDefaultValueNull(Constants.PhoneNumber);
    }

    public void setLanguage(String value) {
        addString(Constants.UseLanuage, value);
    }

    public String getLanguage() {
        return getStringWithDefaultValueNull(Constants.UseLanuage);
    }
    public void setUserPrefix(String value) {
        addString(Constants.UserPrefix, value);
    }

    public String getUserPrefix() {
        return getStringWithDefaultValueNull(Constants.UserPrefix);
    }
    public void setUserSettingPush(Boolean value) {
        addBoolean(Constants.UserSettingPush, value);
    }

    public Boolean getUserSettingPush() {
        return getBooleanWithDefaultValueFalse(Constants.UserSettingPush);
    }

    /**
     * 添加用户数据，已存在则忽略
     */
    public void addUserIm(UserIm userIm) {
        // A user whose id equals one already stored is dropped before any write. Otherwise the
        // user is appended and the whole file is rewritten, so cost grows with the list.
        ArrayList<UserIm> userImList = getUserList();
        for (int i = 0; i < userImList.size(); i++) {
            if (userImList.get(i).getId().equals(userIm.getId())) {
                return;
            }
        }
        userImList.add(userIm);
        saveObject(userImList);
    }

    /**
     * 获取用户列表
     */
    public ArrayList<UserIm> getUserList() {
        Object obj = readObject();
        if (obj == null) {
            return new ArrayList<UserIm>();
        } else {
            // The cast is unchecked; the file holds only what saveObject wrote, and addUserIm, its
            // one caller, writes an ArrayList of UserIm.
            return (ArrayList<UserIm>) obj;
        }
    }

    private void saveObject(Object object) {
        try {
            // Every element must be Serializable; otherwise writeObject throws and the catch
            // deletes the file, so the next read starts from an empty list.
            File file = new File(getFileDir(context), "UserList");
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
            oos.close();
            fos.close();
        } catch (Exception e) {
            deleObj(context, "UserList");
            e.printStackTrace();
        }
    }

    private Object readObject() {
        Object returnValue = null;
        File file = new File(getFileDir(context), "UserList");
        if (!file.exists()) {
            return null;
        }
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            returnValue = ois.readObject();
        } catch (Exception e) {
            // An unreadable or incompatible file is deleted, so readObject returns null and
            // getUserList falls back to an empty list.
            deleObj(context, "UserList");
            e.printStackTrace();
        } finally {
            try {
                fis.close();
                ois.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return returnValue;
    }

    /**
     * 登出清除用户信息
     */
    public void logout() {
        // Only these two keys are removed; name, avatar, language and the saved user list stay in
        // place.
        remove(Constants.UserId);
        remove(Constants.IMToken);
    }

    private File getFileDir(Context context) {
        return context.getFilesDir();
    }

    // 删除对象
    private void deleObj(Context context, String saveName) {
        File file = new File(getFileDir(context), saveName);
        file.delete();
    }

    public String getUsetId() {
        // Defaults to an empty string, unlike the getters above, which return null. CommonRequest
        // tests it with TextUtils.isEmpty, so an absent id and an empty id both leave userId out.
        return getStringWithDefaultValue(Constants.UserId, "");
    }
}
