package com.adobe.libs.SearchLibrary.searchOnDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SLLocalSearch<T> {

    /**
     * Returns the items whose lowercased, trimmed toString() contains every part of the query. The
     * parts are split on + - * / = and dot.
     */
    public List<T> performFilteringOfResults(String searchQuery, List<T> list) {
        // "user.guide" gives "user" and "guide", so "User Guide v2" matches. An empty query gives
        // one empty part, and that matches every item.
        List<String> filters = Arrays.asList(searchQuery.toLowerCase().split("\\+|\\-|\\*|\\/|\\=|\\."));
        List<T> filteredList = new ArrayList<>();

        for (T object : list) {  // iterate over list and filter the items
            String name = object.toString().toLowerCase().trim();
            List<String> names = Arrays.asList(name.split(" "));

            boolean flag = true;  // flag is set to false if any search query part is not contained in the name
            for (String filter : filters) {  // filters are the parts of the search query
                if (!name.contains(filter)) {
                    flag = false;
                }
            }

            if (flag) {
                filteredList.add(object);
            }
        }
        return filteredList;
    }
}
