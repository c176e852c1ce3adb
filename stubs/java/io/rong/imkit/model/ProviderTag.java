/**
 * Stand-in for the RongCloud IM kit's provider tag (not served by any registry): names the content
 * class that a message template draws.
 */
package io.rong.imkit.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import io.rong.imlib.model.MessageContent;

@Retention(RetentionPolicy.RUNTIME)
public @interface ProviderTag {

    Class<? extends MessageContent> messageContent();
}
