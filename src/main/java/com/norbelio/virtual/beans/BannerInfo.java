package com.norbelio.virtual.beans;

/**
 * The answer of Poster.GetBanner; callers read only its status.
 */
public class BannerInfo extends StatusInfo {
}
