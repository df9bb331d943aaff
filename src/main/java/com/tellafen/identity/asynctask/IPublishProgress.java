package com.tellafen.identity.asynctask;

/**
 * 交给后台任务的进度发布者
 */
public interface IPublishProgress<Progress> {
}
