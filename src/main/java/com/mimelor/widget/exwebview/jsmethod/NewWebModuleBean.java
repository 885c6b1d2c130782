/*
 * Parcelable description of a web view to open: request id, title, URL and two flags. Its only
 * constructor reads from a Parcel, and after that the fields change only through the setters.
 */
package com.mimelor.widget.exwebview.jsmethod;

import android.os.Parcel;
import android.os.Parcelable;

public class NewWebModuleBean implements Parcelable {
    private String requestId;
    private String title;
    private String url;
    private boolean isTitle;
    private boolean isVideo;

    /**
     * Fields must be read in exactly the order writeToParcel writes them; each boolean travels as
     * one byte, with nonzero meaning true.
     */
    protected NewWebModuleBean(Parcel in) {
        requestId = in.readString();
        title = in.readString();
        url = in.readString();
        isTitle = in.readByte() != 0;
        isVideo = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(requestId);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeByte((byte) (isTitle ? 1 : 0));
        dest.writeByte((byte) (isVideo ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<NewWebModuleBean> CREATOR = new Creator<NewWebModuleBean>() {
        @Override
        public NewWebModuleBean createFromParcel(Parcel in) {
            return new NewWebModuleBean(in);
        }

        @Override
        public NewWebModuleBean[] newArray(int size) {
            return new NewWebModuleBean[size];
        }
    };

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isTitle() {
        return isTitle;
    }

    /**
     * This overload of setTitle sets the isTitle flag, not the title text set by setTitle(String).
     */
    public void setTitle(boolean title) {
        isTitle = title;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setIsVideo(boolean isVideo) {
        this.isVideo = isVideo;
    }


}
