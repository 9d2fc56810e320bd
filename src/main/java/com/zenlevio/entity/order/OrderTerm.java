/*
 * Declares only its serialVersionUID and holds no data of its own.
 */
package com.zenlevio.entity.order;

import java.io.Serializable;

/**
 * 订单条款
 *
 */
public class OrderTerm implements Serializable {
    private static final long serialVersionUID = -6289446648439234408L;
}
