package org.jeecg.common.api.dto.message;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Stand-in for the platform's business template message: a template message tied to a business type and id.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BusTemplateMessageDTO extends TemplateMessageDTO {
    private static final long serialVersionUID = 1L;
    private String busType;
    private String busId;

    public BusTemplateMessageDTO(String fromUser, String toUser, String title, Map<String, ?> templateParam,
                                 String templateCode, String busType, String busId) {
        super(fromUser, toUser, title, templateParam, templateCode);
        this.busType = busType;
        this.busId = busId;
    }
}
