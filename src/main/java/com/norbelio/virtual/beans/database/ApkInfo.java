/*
 * Maps one download to a row of tbl_download through ORMLite and overrides the accessors
 * InfoWrapper declares. Progress is the pair currentBytes and totalBytes. speed lives only in
 * memory. The Game the download belongs to is written into the row as serialized bytes.
 */
package com.norbelio.virtual.beans.database;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.norbelio.virtual.download.entity.InfoWrapper;

/**
 * One download, a row of tbl_download keyed by its url. The speed is not stored.
 */
@DatabaseTable(tableName = "tbl_download")
public class ApkInfo extends InfoWrapper<String> {
    private static final long serialVersionUID = 1L;

    /**
     * The url is the primary key, so one url has at most one row; a second download of the same
     * url maps to the same row.
     */
    @DatabaseField(id = true, columnName = "url")
    private String url;
    @DatabaseField(columnName = "apkname")
    private String apkName;
    @DatabaseField(columnName = "path")
    private String path;
    /**
     * Sizes are bytes held as longs, so files past 2 GB fit. For example, 512 of 2048 bytes is 25
     * percent done.
     */
    @DatabaseField(columnName = "total_bytes")
    private long totalBytes;
    @DatabaseField(columnName = "current_bytes")
    private long currentBytes;
    private float speed;
    @DatabaseField(columnName = "status")
    private int status;
    /** The status as shown; pauseUnfinished writes it with the status. */
    @DatabaseField(columnName = "status_text")
    private String statusText;
    @DatabaseField(columnName = "create_time")
    private long createTime;
    @DatabaseField(columnName = "attribute")
    private String attribute;
    /**
     * Stored with Java serialization, so Game must stay Serializable and keep its
     * serialVersionUID, or rows written earlier cannot be read back.
     */
    @DatabaseField(columnName = "foreign_info", dataType = DataType.SERIALIZABLE)
    private Game foreignInfo;

    @Override
    public String getAttribute() {
        return attribute;
    }

    @Override
    public void setAttribute(String attr) {
        this.attribute = attr;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setTotalBytes(long bytes) {
        this.totalBytes = bytes;
    }

    @Override
    public long getTotalBytes() {
        return totalBytes;
    }

    @Override
    public void setCurrentBytes(long bytes) {
        this.currentBytes = bytes;
    }

    @Override
    public long getCurrentBytes() {
        return currentBytes;
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int getStatus() {
        return status;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public Game getForeignInfo() {
        return foreignInfo;
    }
}
