package org.jeecg.common.api.dto.message;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Stand-in for the platform's template message: a rendered template sent from one user to another.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class TemplateMessageDTO extends TemplateDTO {
    private static final long serialVersionUID = 1L;
    protected String fromUser;
    protected String toUser;
    protected String title;

    public TemplateMessageDTO(String fromUser, String toUser, String title, Map<String, ?> templateParam, String templateCode) {
        super(templateCode, templateParam);
        this.fromUser = fromUser;
        this.toUser = toUser;
        this.title = title;
    }
}
