package com.mitavan.studentcc.interfaces;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import java.util.ArrayList;

public interface MessMenuDao {
    Completable insertAll(ArrayList list);

    /**
     * Menus are grouped by messType, and getByMessTypeAndDay narrows that to one day.
     */
    Completable deleteByMessType(String messType);

    Single getByMessType(String messType);

    Single getByMessTypeAndDay(String messType, String day);
}
