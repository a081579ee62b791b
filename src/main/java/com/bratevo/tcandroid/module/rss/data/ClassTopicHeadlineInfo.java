package com.bratevo.tcandroid.module.rss.data;

/**
 * Headline data of the chosen NEWS or SPORTS topic (CRSSLauncher.m_HeadlineInfo).
 */
public class ClassTopicHeadlineInfo {

}
