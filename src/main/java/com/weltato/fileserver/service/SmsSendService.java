/*
 * Forwards each SMS operation to a new ZHLSmsSend built from the SMS customer id, key and server
 * URL in Config, and returns its result unchanged. The class-level settings make calls read-only
 * with NOT_SUPPORTED propagation, so they run outside any surrounding transaction.
 */
package com.weltato.fileserver.service;

import com.weltato.fileserver.config.Config;
import com.weltato.fileserver.util.ZHLSmsSend;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional(readOnly = true,propagation = Propagation.NOT_SUPPORTED)
public class SmsSendService{
	
	@Autowired
	private Config config;
	
	public Boolean SendTestExist(){
		return new ZHLSmsSend(config.getSmsCustomerId(),config.smsCustomerKey,config.smsServerUrl).SendTestExist();
	}
	
	public String SendRegisterVerifyCode(String Receiver,String VerifyCode){
		return new ZHLSmsSend(config.getSmsCustomerId(),config.smsCustomerKey,config.smsServerUrl).SendRegisterVerifyCode(Receiver, VerifyCode);
	}

    public String SendAccountVerifyCode(String Receiver,String VerifyCode){
        return new ZHLSmsSend(config.getSmsCustomerId(),config.smsCustomerKey,config.smsServerUrl).SendAccountVerifyCode(Receiver, VerifyCode);
    }
	
	/**
	 * Returns nothing; any outcome of the removal call is not reported to the caller.
	 */
	public void RemoveBlacklist(String Receiver){
		new ZHLSmsSend(config.getSmsCustomerId(),config.smsCustomerKey,config.smsServerUrl).RemoveBlacklist(Receiver);
	}

}
