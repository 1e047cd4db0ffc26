/*
 * A plain data holder with value equality over its two fields. Equality uses TextUtils.equals,
 * which treats two nulls as equal but null and "" as different, while isEmpty counts either one as
 * empty.
 */
package com.oblefen.weather.entrance.model.entity;

import android.text.TextUtils;

/**
 * A searchable city from assets/prefecture.json: its name and its area id (prefectureKey).
 */
public class PrefectureInfo {
    public String name;
    public String prefectureKey;

    public boolean isEmpty() {
        return TextUtils.isEmpty(name) || TextUtils.isEmpty(prefectureKey);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PrefectureInfo)) return false;
        PrefectureInfo other = (PrefectureInfo) o;
        return TextUtils.equals(name, other.name) && TextUtils.equals(prefectureKey, other.prefectureKey);
    }

    @Override
    public int hashCode() {
        // The hash combines the same two fields that equals compares, counting null as 0, so equal
        // objects always get equal hashes.
        return (name == null ? 0 : name.hashCode()) * 31 + (prefectureKey == null ? 0 : prefectureKey.hashCode());
    }
}
