/*
 * Serializable account record with identity, contact, body-measurement, department, document and
 * wage fields, plus a session key and a login flag. The nested enum maps each user type to an
 * integer code through getType.
 */
package com.mivarex.zhongzijianzhi.model.rep;

import java.io.Serializable;

public class Account implements Serializable {
    public String idCard;
    public String address;
    public String invitationCode;
    public long sex;
    public long birthday;
    public String uid;
    public String name;
    public int roleId;
    public String sessionKey;
    public String phone;
    public String sparePhone;
    public long height;
    public long weight;
    public long departmentId;
    public long healthyCard;
    public long securityCertificate;
    public long studentIdCard;
    public String bankCard;
    public long temporaryVisa;
    public long id;

    public long totalWage;
    public long noMentionWage;
    public boolean isLogin;

    /**
     * The codes do not follow declaration order. DU_DAO is 0, CU_XIAO_YUAN is 2 and CHANG_JIA is
     * 3, and no constant returns 1, so compare getType() results rather than ordinal().
     */
    public enum USER_TYPE {
        CU_XIAO_YUAN {
            @Override
            public int getType() {
                return 2;
            }
        },
        DU_DAO {
            @Override
            public int getType() {
                return 0;
            }
        },
        CHANG_JIA {
            @Override
            public int getType() {
                return 3;
            }
        };

        public abstract int getType();
    }
}
