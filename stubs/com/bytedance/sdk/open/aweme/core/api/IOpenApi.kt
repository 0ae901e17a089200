// Stand-in for the open SDK's marker of its public APIs.
package com.bytedance.sdk.open.aweme.core.api

interface IOpenApi
