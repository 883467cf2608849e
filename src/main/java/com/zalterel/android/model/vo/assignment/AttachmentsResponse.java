package com.zalterel.android.model.vo.assignment;

import java.io.Serializable;

/**
 * Inner classes are non-static, so each instance keeps a reference to its outer response.
 */
public class AttachmentsResponse implements Serializable {

	private AttachmentsResponse_Embedded	_embedded;

	public class AttachmentLinks {
		private String	self;

		public String getUrl()
		{
			return self;
		}
	}

	public class Attachment {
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

	public class AttachmentsResponse_Embedded {
		/**
		 * The field is named in the singular to match the JSON key, while the getter uses the
		 * plural.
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
