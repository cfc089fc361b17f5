package com.evlevel.fanspiedemo.data;

/**
 * One part of a text and photo article's content (CollectionDataInfo keeps a list of them).
 */
public class TextPhotoContentInfo {
}
