/*
 * Contract for one moment: a named layout, a caption, a timeline start and its media elements,
 * plus copying and creating a fresh instance.
 */
package com.landerix.kx.modal;

import java.util.List;

public interface Moment2 {
    Moment2 copy();

    String getMomentLayoutName();

    String getCaption();

    int getMomentTimelineStart();

    void setMomentTimelineStart(int momentTimelineStart);

    List<MediaElement> getMediaElements();

    void setMomentLayoutName(String momentLayoutName);

    Moment2 newInstance();
}
