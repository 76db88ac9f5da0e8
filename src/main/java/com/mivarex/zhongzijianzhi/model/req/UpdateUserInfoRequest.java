/*
 * Builds a full profile update from an Account. Each setter puts its one new value in its own
 * field and copies the twelve other profile fields from account, passing birthday through
 * DateUtils.formatDate. Every setter rewrites the whole object, so only the last call counts:
 * setName("A", acc) then setSex(2, acc) leaves name equal to acc.name, not "A". No setter touches
 * id, which stays 0 until assigned directly.
 */
package com.mivarex.zhongzijianzhi.model.req;

import com.mivarex.zhongzijianzhi.util.DateUtils;
import com.mivarex.zhongzijianzhi.model.rep.Account;

public class UpdateUserInfoRequest {

    public long id;
    public long sex;
    public long studentIdCard;
    public long healthyCard;
    public long temporaryVisa;
    public long securityCertificate;
    public long height;
    public long weight;
    public String name;
    public String bankCard;
    public String birthday;
    public String idCard;
    public String sparePhone;
    public String address;

    /**
     * Takes the name from the argument and all other fields from account. A null account throws
     * NullPointerException after name has already been assigned.
     */
    public void setName(String name, Account account) {
        this.name = name;
        sex = account.sex;
        birthday = DateUtils.formatDate(account.birthday);
        height = account.height;
        weight = account.weight;
        healthyCard = account.healthyCard;
        idCard = account.idCard;
        address = account.address;
        studentIdCard = account.studentIdCard;
        temporaryVisa = account.temporaryVisa;
        securityCertificate = account.securityCertificate;
        bankCard = account.bankCard;
        sparePhone = account.sparePhone;

    }

    /**
     * Only sex comes from the argument; a name or other value set earlier through another setter
     * is replaced by the account's value.
     */
    public void setSex(long sex, Account account) {
        this.sex = sex;
        name = account.name;
        birthday = DateUtils.formatDate(account.birthday);
        height = account.height;
        weight = account.weight;
        healthyCard = account.healthyCard;
        idCard = account.idCard;
        address = account.address;
        studentIdCard = account.studentIdCard;
        temporaryVisa = account.temporaryVisa;
        securityCertificate = account.securityCertificate;
        bankCard = account.bankCard;
        sparePhone = account.sparePhone;
    }

    /**
     * The only setter that formats birthday from the argument instead of account.birthday; the
     * remaining twelve fields are copied from account.
     */
    public void setBirthday(long birthday, Account account) {
        sex = account.sex;
        name = account.name;
        this.birthday = DateUtils.formatDate(birthday);
        height = account.height;
        weight = account.weight;
        healthyCard = account.healthyCard;
        idCard = account.idCard;
        address = account.address;
        studentIdCard = account.studentIdCard;
        temporaryVisa = account.temporaryVisa;
        securityCertificate = account.securityCertificate;
        bankCard = account.bankCard;
        sparePhone = account.sparePhone;
    }

    /**
     * New height from the argument, the rest from account; calling setWeight afterwards resets
     * height to account.height.
     */
    public void setHeight(long height, Account account) {
        sex = account.sex;
        name = account.name;
        birthday = DateUtils.formatDate(account.birthday);
        this.height = height;
        weight = account.weight;
        healthyCard = account.healthyCard;
        idCard = account.idCard;
        address = account.address;
        studentIdCard = account.studentIdCard;
        temporaryVisa = account.temporaryVisa;
        securityCertificate = account.securityCertificate;
        bankCard = account.bankCard;
        sparePhone = account.sparePhone;
    }

    /**
     * Sets weight from the argument; height and every other field go back to the account's current
     * values.
     */
    public void setWeight(long weight, Account account) {
        sex = account.sex;
        name = account.name;
        birthday = DateUtils.formatDate(account.birthday);
        height = account.height;
        this.weight = weight;
        healthyCard = account.healthyCard;
        idCard = account.idCard;
        address = account.address;
        studentIdCard = account.studentIdCard;
        temporaryVisa = account.temporaryVisa;
        securityCertificate = account.securityCertificate;
        bankCard = account.bankCard;
        sparePhone = account.sparePhone;
    }

    /**
     * healthyCard comes from the argument; studentIdCard, temporaryVisa and securityCertificate
     * are still copied from account.
     */
    public void setHealthyCard(long healthyCard, Account account) {
        sex = account.sex;
        name = account.name;
        birthday = DateUtils.formatDate(account.birthday);
        height = account.height;
        weight = account.weight;
        this.healthyCard = healthyCard;
        idCard = account.idCard;
        address = account.address;
        studentIdCard = account.studentIdCard;
        temporaryVisa = account.temporaryVisa;
        securityCertificate = account.securityCertificate;
        bankCard = account.bankCard;
        sparePhone = account.sparePhone;
    }

    /**
     * idCard is stored exactly as passed, with no format check here; the other twelve fields come
     * from account.
     */
    public void setIdCard(String idCard, Account account) {
        sex = account.sex;
        name = account.name;
        birthday = DateUtils.formatDate(account.birthday);
        height = account.height;
        weight = account.weight;
        healthyCard = account.healthyCard;
        this.idCard = idCard;
        address =account.address;
        studentIdCard = account.studentIdCard;
        temporaryVisa = account.temporaryVisa;
        securityCertificate = account.securityCertificate;
        bankCard = account.bankCard;
        sparePhone = account.sparePhone;
    }

    /**
     * Stores the argument as address without trimming or checking it; the remaining fields mirror
     * account.
     */
    public void setAddress(String address, Account account) {
        sex = account.sex;
        name = account.name;
        birthday = DateUtils.formatDate(account.birthday);
        height = account.height;
        weight = account.weight;
        healthyCard = account.healthyCard;
        idCard = account.idCard;
        this.address =address;
        studentIdCard = account.studentIdCard;
        temporaryVisa = account.temporaryVisa;
        securityCertificate = account.securityCertificate;
        bankCard = account.bankCard;
        sparePhone = account.sparePhone;
    }

    /**
     * studentIdCard comes from the argument, while healthyCard, temporaryVisa and
     * securityCertificate still come from account, so each call changes only one of these long
     * fields.
     */
    public void setStudentIdCard(long studentIdCard, Account account) {
        sex = account.sex;
        name = account.name;
        birthday = DateUtils.formatDate(account.birthday);
        height = account.height;
        weight = account.weight;
        healthyCard = account.healthyCard;
        idCard = account.idCard;
        address = account.address;
        this.studentIdCard = studentIdCard;
        temporaryVisa = account.temporaryVisa;
        securityCertificate = account.securityCertificate;
        bankCard = account.bankCard;
        sparePhone = account.sparePhone;
    }

    /**
     * temporaryVisa comes from the argument; sex, height, weight and the other long fields are
     * reloaded from account.
     */
    public void setTemporaryVisa(long temporaryVisa, Account account) {
        sex = account.sex;
        name = account.name;
        birthday = DateUtils.formatDate(account.birthday);
        height = account.height;
        weight = account.weight;
        healthyCard = account.healthyCard;
        idCard = account.idCard;
        address = account.address;
        studentIdCard = account.studentIdCard;
        this.temporaryVisa = temporaryVisa;
        securityCertificate = account.securityCertificate;
        bankCard = account.bankCard;
        sparePhone = account.sparePhone;
    }

    /**
     * securityCertificate comes from the argument; bankCard and sparePhone are then reloaded from
     * account.
     */
    public void setSecurityCertificate(long securityCertificate, Account account) {
        sex = account.sex;
        name = account.name;
        birthday = DateUtils.formatDate(account.birthday);
        height = account.height;
        weight = account.weight;
        healthyCard = account.healthyCard;
        idCard = account.idCard;
        address = account.address;
        studentIdCard = account.studentIdCard;
        temporaryVisa = account.temporaryVisa;
        this.securityCertificate = securityCertificate;
        bankCard = account.bankCard;
        sparePhone = account.sparePhone;
    }

    /**
     * bankCard is stored as given; a later call to any other setter with the same account restores
     * account.bankCard.
     */
    public void setBankCard(String bankCard, Account account) {
        sex = account.sex;
        name = account.name;
        birthday = DateUtils.formatDate(account.birthday);
        height = account.height;
        weight = account.weight;
        healthyCard = account.healthyCard;
        idCard = account.idCard;
        address = account.address;
        studentIdCard = account.studentIdCard;
        temporaryVisa = account.temporaryVisa;
        securityCertificate = account.securityCertificate;
        this.bankCard = bankCard;
        sparePhone = account.sparePhone;
    }

    /**
     * sparePhone comes from the argument and is set last; every earlier field is copied from
     * account, with birthday passed through DateUtils.formatDate.
     */
    public void setSparePhone(String sparePhone, Account account) {
        sex = account.sex;
        name = account.name;
        birthday = DateUtils.formatDate(account.birthday);
        height = account.height;
        weight = account.weight;
        healthyCard = account.healthyCard;
        idCard = account.idCard;
        address = account.address;
        studentIdCard = account.studentIdCard;
        temporaryVisa = account.temporaryVisa;
        securityCertificate = account.securityCertificate;
        bankCard = account.bankCard;
        this.sparePhone = sparePhone;
    }

}
