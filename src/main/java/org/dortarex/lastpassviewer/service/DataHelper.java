/*
 * Process-wide holder for the loaded LastPass entries, reached through a lazily created single
 * instance. setLastPassData must run before the getters, which return null until then. It splits
 * the entries into sorted website and notice lists, each with a filtered copy. The string
 * constants are the intent extra keys that DetailActivity reads.
 */
package org.dortarex.lastpassviewer.service;

import com.sylelio.lastpass.impl.AccountData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class DataHelper {

    public static final String NAME = "NAME";
    public static final String USERNAME = "USERNAME";
    public static final String PASSWORD = "PASSWORD";
    public static final String NOTICE = "NOTICE";
    public static final String DATA_TYPE = "DATA_TYPE";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DataHelper instance;

    private List<AccountData> websiteList;
    private List<AccountData> filteredWebsiteList;
    private List<AccountData> noticeList;
    private List<AccountData> filteredNoticeList;

    public static DataHelper getInstance() {
        if (instance == null) instance = new DataHelper();
        return instance;
    }

    private DataHelper() {
    }

    public List<AccountData> getWebsiteList() {
        return websiteList;
    }

    public List<AccountData> getFilteredWebsiteList() {
        return filteredWebsiteList;
    }

    public List<AccountData> getNoticeList() {
        return noticeList;
    }

    public List<AccountData> getFilteredNoticeList() {
        return filteredNoticeList;
    }

    public void setLastPassData(Collection<AccountData> data) {
        websiteList = new ArrayList<>();
        noticeList = new ArrayList<>();
        for (AccountData d : data) {
            if (Objects.equals(d.getUrl(), "http://group")) continue;
            if (Objects.equals(d.getUrl(), "http://sn")) {
                noticeList.add(d);
            } else {
                websiteList.add(d);
            }
        }
        Collections.sort(websiteList);
        Collections.sort(noticeList);
        // Filtered lists start as full copies, so narrowing them never changes the unfiltered
        // lists.
        filteredWebsiteList = new ArrayList<>(websiteList);
        filteredNoticeList = new ArrayList<>(noticeList);
    }

}
