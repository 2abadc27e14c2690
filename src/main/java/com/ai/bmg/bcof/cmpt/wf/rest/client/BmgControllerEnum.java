/*
 * Back-end controllers the client addresses; workflow is the only constant.
 */
package com.ai.bmg.bcof.cmpt.wf.rest.client;

/**
 * BMG后台服务的控制层，toString()为baseUrl之后的路径
 */
public enum BmgControllerEnum {
    workflow
}
