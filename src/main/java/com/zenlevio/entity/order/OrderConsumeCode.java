/*
 * Declares only its serialVersionUID, so instances carry no data of their own.
 */
package com.zenlevio.entity.order;

import java.io.Serializable;

/**
 * 订单消费码
 *
 */
public class OrderConsumeCode implements Serializable {
    private static final long serialVersionUID = 6299985501562402684L;
}
