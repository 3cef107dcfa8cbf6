/*
 * Checks that MonitorAgentEndpoint's nodes serialize with Jackson to exactly a Config object whose
 * Datacenter field is the constructor argument.
 */
package org.zenritec.monitor.endpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.Test;

class MonitorAgentEndpointTest {

    @Test
    void nodesNameTheGroupAsDatacenter() throws Exception {
        assertEquals("{\"Config\":{\"Datacenter\":\"dc1\"}}",
            new ObjectMapper().writeValueAsString(new MonitorAgentEndpoint("dc1").getNodes()));
    }
}
