/*
 * Sends the user's invoice choice for the current order to app/currentOrder/selectInvoice, as
 * query parameters built from an InvoiceInfoResult. Selected type 1 reads from the normal invoice.
 * Any other type reads from the electronic invoice, which also supplies the email and phone.
 */
package com.taltevik.b2c.net;

import android.content.Context;
import android.text.TextUtils;

import com.taltevik.b2c.model.InvoiceInfoResult;
import com.taltevik.b2c.net.base.JsonApiTask;
import com.taltevik.b2c.util.StringUtils;

import java.util.Map;

/**
 * 发票选择
 */
public class SelectInvoiceRequest extends JsonApiTask {
	private InvoiceInfoResult invoiceInfo;

	public SelectInvoiceRequest(Context context, InvoiceInfoResult invoice) {
		super(context, true);
		invoiceInfo = invoice;
	}

	@Override
	public Map<String, String> getQueryParams() {
		Map<String, String> param = super.getQueryParams();
		// When the invoice is null, only the base parameters are sent.
		if (invoiceInfo != null) {
			param.put("selectedType", invoiceInfo.getSelectedInvoiceType() + "");
			if (invoiceInfo.getSelectedInvoiceType() == 1) {
				// A selectContent of "-1" skips the title, company, code and contact fields, but
				// selectContent itself is still sent, with the value "-1".
				if (!"-1".equals(invoiceInfo
						.getNormalInvoice().getNormalInvoiceContent()
						.getSelectContent())) {
					// Concatenating with "" turns the title value into its string form.
					param.put("selectedTitle", invoiceInfo.getNormalInvoice()
							.getSelectedInvoiceTitle() + "");
					param.put("companyName",
							valueOrEmpty(invoiceInfo.getNormalInvoice().getCompanyName()));
					param.put("invoiceCode",
							valueOrEmpty(invoiceInfo.getNormalInvoice().getInvoiceCode()));
					// Normal invoices send the email and phone keys with empty values, so the same
					// set of keys appears for both invoice types.
					param.put("electroInvoiceEmail", "");
					param.put("electroInvoicePhone", "");
				}
				param.put("selectContent",
						valueOrEmpty(invoiceInfo.getNormalInvoice().getNormalInvoiceContent()
								.getSelectContent()));
			} else {
				// A missing content object on the electronic invoice counts as not "-1". In that
				// case the title, company, code and contact fields are still sent, and
				// selectContent falls back to an empty string.
				if (invoiceInfo.getElectroInvoice().getNormalInvoiceContent() == null
						|| !"-1".equals(invoiceInfo
						.getElectroInvoice().getNormalInvoiceContent()
						.getSelectContent())) {
					param.put("selectedTitle", invoiceInfo
							.getElectroInvoice().getSelectedInvoiceTitle() + "");
					param.put("companyName",
							valueOrEmpty(invoiceInfo.getElectroInvoice().getCompanyName()));
					param.put("invoiceCode",
							valueOrEmpty(invoiceInfo.getElectroInvoice().getInvoiceCode()));
					param.put("electroInvoiceEmail",
							valueOrEmpty(invoiceInfo.getElectroInvoice().getInvoiceConsigneeEmail()));
					param.put("electroInvoicePhone",
							valueOrEmpty(invoiceInfo.getElectroInvoice().getInvoiceConsigneePhone()));
					
				}
				param.put("selectContent", invoiceInfo.getElectroInvoice().getNormalInvoiceContent() == null ? ""
						: valueOrEmpty(invoiceInfo.getElectroInvoice().getNormalInvoiceContent()
								.getSelectContent()));
			}

		}
		return param;
	}

	/**
	 * Replaces any value that StringUtils.isNotEmpty rejects with "", so none of these parameters
	 * is null.
	 */
	private String valueOrEmpty(String str) {
		return StringUtils.isNotEmpty(str) ? str : "";
	}
	

	@Override
	public Object parseResponse(String result) {
		if (TextUtils.isEmpty(result)) {
			return null;
		} else {
			return super.parseResponse(result);
		}
	}

	@Override
	public String getApiPath() {
		return "app/currentOrder/selectInvoice";
	}

}
