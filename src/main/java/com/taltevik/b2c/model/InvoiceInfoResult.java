/*
 * Holds the invoice options offered for an order and the choice made among them, as a plain data
 * holder with no parsing or checks of its own. The outer object keeps the selected invoice type,
 * the supported type codes, three notice texts and a help link. It also keeps one InvoiceBean for
 * the value-added tax invoice and one for the electronic invoice. Each InvoiceBean carries title
 * choices, company details, consignee contact fields and an InvoiceContentBean with the content
 * options. Every getter returns the stored reference, so a list or map a caller changes is changed
 * here too.
 */
package com.taltevik.b2c.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Implements Serializable with no serialVersionUID declared, so the runtime computes one from the
 * class shape, and adding or removing fields changes it.
 */
public class InvoiceInfoResult implements Serializable {
    /**
     * An int, so it reads 0 until setSelectedInvoiceType is called, and nothing here checks that
     * it appears in supportInvoiceTypeList.
     */
    private int selectedInvoiceType; // 当前默认使用的发票类型
    /**
     * Either slot may be null; nothing in this class ties which of normalInvoice and
     * electroInvoice is filled to selectedInvoiceType.
     */
    private InvoiceBean normalInvoice;  //增值税发票：
    private InvoiceBean electroInvoice; //  电子发票：
    private List<Integer> supportInvoiceTypeList; // 订单支持的发票类型列表
    private String invoiceTypeNotice; //订单中的文案提示，当前发票类型
    private String invoiceContentNotice; //订单中的文案提示，当前发票内容
    private String invoiceNotice; //订单中的文案提示，发票的类型说明
    private String invoiceCommonQuestionUrl; //发票常见问题URL


    public int getSelectedInvoiceType() {
        return selectedInvoiceType;
    }

    public void setSelectedInvoiceType(int selectedInvoiceType) {
        this.selectedInvoiceType = selectedInvoiceType;
    }

    public InvoiceBean getNormalInvoice() {
        return normalInvoice;
    }

    public void setNormalInvoice(InvoiceBean normalInvoice) {
        this.normalInvoice = normalInvoice;
    }

    public InvoiceBean getElectroInvoice() {
        return electroInvoice;
    }

    public void setElectroInvoice(InvoiceBean electroInvoice) {
        this.electroInvoice = electroInvoice;
    }

    public List<Integer> getSupportInvoiceTypeList() {
        return supportInvoiceTypeList;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to that list show through
     * getSupportInvoiceTypeList.
     */
    public void setSupportInvoiceTypeList(List<Integer> supportInvoiceTypeList) {
        this.supportInvoiceTypeList = supportInvoiceTypeList;
    }

    public String getInvoiceTypeNotice() {
        return invoiceTypeNotice;
    }

    public void setInvoiceTypeNotice(String invoiceTypeNotice) {
        this.invoiceTypeNotice = invoiceTypeNotice;
    }

    public String getInvoiceContentNotice() {
        return invoiceContentNotice;
    }

    public void setInvoiceContentNotice(String invoiceContentNotice) {
        this.invoiceContentNotice = invoiceContentNotice;
    }

    public String getInvoiceNotice() {
        return invoiceNotice;
    }

    public void setInvoiceNotice(String invoiceNotice) {
        this.invoiceNotice = invoiceNotice;
    }

    public String getInvoiceCommonQuestionUrl() {
        return invoiceCommonQuestionUrl;
    }

    public void setInvoiceCommonQuestionUrl(String invoiceCommonQuestionUrl) {
        this.invoiceCommonQuestionUrl = invoiceCommonQuestionUrl;
    }

    /**
     * Static nested, so it can be built and serialized without an enclosing InvoiceInfoResult; the
     * same type fills both the normal and the electronic invoice slots.
     */
    public static class InvoiceBean implements Serializable {
        private List<Integer> supportInvoiceTitleList; // 订单支持的发票抬头列表
        /**
         * Like selectedInvoiceType, defaults to 0 and is not checked against
         * supportInvoiceTitleList.
         */
        private int selectedInvoiceTitle; // 订单选中的发票抬头(个人或单位)
        private String companyName; // 公司名字
        private String invoiceCode; // 发票代码
        private InvoiceContentBean normalInvoiceContent; //增值税发票内容
        private String invoiceConsigneeEmail; // 发票收据联系邮箱
        private String invoiceConsigneePhone; // 发票收据联系电话


        public String getInvoiceConsigneeEmail() {
            return invoiceConsigneeEmail;
        }

        public void setInvoiceConsigneeEmail(String invoiceConsigneeEmail) {
            this.invoiceConsigneeEmail = invoiceConsigneeEmail;
        }

        public String getInvoiceConsigneePhone() {
            return invoiceConsigneePhone;
        }

        public void setInvoiceConsigneePhone(String invoiceConsigneePhone) {
            this.invoiceConsigneePhone = invoiceConsigneePhone;
        }


        public int getSelectedInvoiceTitle() {
            return selectedInvoiceTitle;
        }

        public void setSelectedInvoiceTitle(int selectedInvoiceTitle) {
            this.selectedInvoiceTitle = selectedInvoiceTitle;
        }


        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public String getInvoiceCode() {
            return invoiceCode;
        }

        public void setInvoiceCode(String invoiceCode) {
            this.invoiceCode = invoiceCode;
        }

        public InvoiceContentBean getNormalInvoiceContent() {
            return normalInvoiceContent;
        }

        public void setNormalInvoiceContent(InvoiceContentBean normalInvoiceContent) {
            this.normalInvoiceContent = normalInvoiceContent;
        }

        public List<Integer> getSupportInvoiceTitleList() {
            return supportInvoiceTitleList;
        }

        public void setSupportInvoiceTitleList(List<Integer> supportInvoiceTitleList) {
            this.supportInvoiceTitleList = supportInvoiceTitleList;
        }


        /**
         * Static nested inside InvoiceBean, so it needs no enclosing instance; it pairs the chosen
         * content with the offered options and their messages.
         */
        public static class InvoiceContentBean implements Serializable {
            /**
             * Plain text with no check that it matches a key or value in supportContent.
             */
            private String selectContent; // 当前选中的发票内容
            /**
             * Keyed by Integer while supportContent is keyed by String, so lookups into the two
             * maps need different key types.
             */
            private Map<Integer, String> invoiceContentMessage; // 提示文案
            private Map<String, String> supportContent; // 可支持的发票内容: key:内容类型；value:内容

            public Map<String, String> getSupportContent() {
                return supportContent;
            }

            public void setSupportContent(Map<String, String> supportContent) {
                this.supportContent = supportContent;
            }


            public String getSelectContent() {
                return selectContent;
            }

            public void setSelectContent(String selectContent) {
                this.selectContent = selectContent;
            }


            public Map<Integer, String> getInvoiceContentMessage() {
                return invoiceContentMessage;
            }

            public void setInvoiceContentMessage(Map<Integer, String> invoiceContentMessage) {
                this.invoiceContentMessage = invoiceContentMessage;
            }
        }
    }
}
