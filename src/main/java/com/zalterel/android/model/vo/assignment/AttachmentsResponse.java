/*
 * Response listing attachments by name and link, built from static nested classes that mirror the
 * embedded and links blocks.
 */
package com.zalterel.android.model.vo.assignment;

import java.io.Serializable;

/**
 * The nested classes are static and serializable, so a response serializes whole.
 */
public class AttachmentsResponse implements Serializable {

	private AttachmentsResponse_Embedded	_embedded;

	public static class AttachmentLinks implements Serializable {
		private String	self;

		/**
		 * Returns the self link string as the URL of the attachment.
		 */
		public String getUrl()
		{
			return self;
		}
	}

	public static class Attachment implements Serializable {
		private String			name;
		private AttachmentLinks	_links;

		public AttachmentLinks getLink()
		{
			return _links;
		}

		public String getName()
		{
			return name;
		}
	}

	public static class AttachmentsResponse_Embedded implements Serializable {
		/**
		 * A singular field name sits behind the plural getter, so with default Gson naming the key
		 * read into it is attachment.
		 */
		private Attachment[] attachment;

		public Attachment[] getAttachments()
		{
			return attachment;
		}
	}

	public AttachmentsResponse_Embedded get_embedded()
	{
		return _embedded;
	}
}
